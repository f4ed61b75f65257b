package app.task.coroutine

import androidx.collection.ObjectIntMap
import androidx.collection.emptyObjectIntMap
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.StateObject
import androidx.compose.runtime.snapshots.StateRecord
import androidx.compose.runtime.snapshots.lock
import androidx.compose.runtime.snapshots.readError
import androidx.compose.runtime.snapshots.readable

/**
 * Snapshot record for an ErrorResult: the cached result, its dependencies with their read levels,
 * and the hash of those dependencies when the result was computed.
 */
internal class DerivedStateRecord : StateRecord() {
    var dependencies: ObjectIntMap<StateObject> = emptyObjectIntMap()
    var result: Any? = UNSET
    var resultHash: Int = 0

    /**
     * Snapshot id and write count at the last successful check, so isValid can skip rehashing when
     * neither has moved.
     */
    var lastSnapshotId: Int = 0
    var lastWriteCount: Int = 0

    companion object {
        val UNSET = Any()
    }

    override fun assign(value: StateRecord) {
        @Suppress("UNCHECKED_CAST")
        value as DerivedStateRecord
        // lastSnapshotId and lastWriteCount are not copied, so a copied record always rehashes on
        // its first isValid.
        dependencies = value.dependencies
        result = value.result
        resultHash = value.resultHash
    }

    override fun create(): StateRecord = DerivedStateRecord()

    /**
     * Return whether this state record is still valid given the [derivedState].
     * - invalid if no result has been calculated yet
     * - valid if the snapshot id and write count are unchanged since the last check
     * - otherwise valid if the hash of the dependencies equals the hash of the current result
     */
    fun isValid(
        derivedState: ErrorResult<*>,
        snapshot: Snapshot
    ): Boolean {
        var valid = true
        val needsCalculation = synchronized(lock) {
            lastSnapshotId != snapshot.id || lastWriteCount != snapshot.writeCount
        }

        // An UNSET result is always invalid. The dependency hash is only recomputed when the
        // snapshot id or write count changed.
        if (result === UNSET || (needsCalculation && resultHash != calculateHash(derivedState, snapshot))) {
            valid = false
        }
        // Only a valid outcome is remembered, so an invalid record is rechecked on every call
        // until recalculated.
        if (valid && needsCalculation) {
            synchronized(lock) {
                lastSnapshotId = snapshot.id
                lastWriteCount = snapshot.writeCount
            }
        }
        return valid
    }

    // Calculate a hash of the direct dependencies of a derived state; the observers are notified around the reads.
    fun calculateHash(
        derivedState: ErrorResult<*>,
        snapshot: Snapshot
    ): Int {
        var hash = 7

        // The map reference is taken under the lock; iteration happens outside it.
        val dependencies = synchronized(lock) { dependencies }
        if (dependencies.isNotEmpty()) {
            val observers = derivedStateObservers()
            observers.forEach {
                it.start()
            }
            try {
                dependencies.forEach { stateObject, readLevel ->
                    if (readLevel == 1) {
                        val record: StateRecord =
                            if (stateObject is ErrorResult<*>) {
                                @Suppress("UNCHECKED_CAST")
                                val derived = stateObject as ErrorResult<Any?>
                                val firstRecord = readable(derived.first, snapshot.id, snapshot.invalid) ?: readError()
                                /**
                                 * A nested derived state is brought up to date first, so its
                                 * current record is what gets hashed.
                                 */
                                derived.currentRecord(firstRecord, snapshot, false, derived.calculation)
                            } else {
                                readable(stateObject.firstStateRecord, snapshot.id, snapshot.invalid) ?: readError()
                            }

                        // Identity plus snapshotId changes whenever a dependency gets a different
                        // record. With no dependencies the hash stays 7.
                        hash = 31 * hash + System.identityHashCode(record)
                        hash = 31 * hash + record.snapshotId
                    }
                }
            } finally {
                // In finally, so every start() gets its done() even when a read throws.
                observers.forEach {
                    it.done()
                }
            }
        }
        return hash
    }
}
