/*
 * Gives one class many unrelated roles: the constructor that runs fixes kind and decides what
 * holder, target and value hold, and every method casts those fields to the types its own
 * constructor stored. Kind 5 keeps an auth directory and a key list; the companion saveToken and
 * loadToken store each value there beside a SHA-256 check. Other kinds serve as a printable linked
 * list of name/value pairs, an undo stack, a per-thread value, AES key and parameter builders, a
 * work-tag table accessor, a lifecycle event poster, a pointer-event dispatcher and a file writer
 * with a length check. A method called on an instance of another kind meets fields of the wrong
 * type at its casts.
 */
package app.network

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.impl.WorkDatabase_Impl
import app.devicefilter.TokenPrefsCoroutine
import app.tasks.SaveTokenTask
import com.lorlarix.osbot.tools.ixnetra.data.model.MiServiceTokenInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Shared holder whose role is chosen by [kind]; kind 5 is the on-disk token store.
 */
class TokenStorage : v0.i_2 {
    /**
     * Set once by the constructor that ran; toString tests it for 6, while the other methods leave
     * it to the caller to use the matching kind.
     */
    @JvmField val kind: Int
    /**
     * Each of these three fields is typed by kind: for 5 holder is the auth directory, for 0 the
     * database, for 9 an AtomicReference to a per-thread map, and for 6 the label printed before
     * the braces.
     */
    @JvmField var holder: Any? = null
    @JvmField var target: Any? = null
    @JvmField var value: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Kind 5: mkdirs creates the auth directory if needed and its result is ignored, so an
     * existing directory is fine; value gets fd.c0_2.V applied to the nine account key names.
     */
    constructor(context: Context) {
        kind = 5
        val dir = File(context.filesDir, "ixnetra/auth")
        holder = dir
        target = ne.d_2()
        dir.mkdirs()
        value = fd.c0_2.V(
            arrayOf(
                "service_token", "ssecurity", "c_user_id", "user_id", "pass_token", "token_saved_at",
                "cloud_server", "uid", "nickname"
            )
        )
    }

    /**
     * Kind 1: Handler() binds to the Looper of the constructing thread, so schedule posts its
     * runnables to that thread.
     */
    constructor(b: LifecycleOwner) {
        kind = 1
        holder = LifecycleRegistry(b)
        target = Handler()
    }

    /**
     * Kind 0: getTags queries the database in holder, and insertTags writes through the
     * InsertAdapter in target.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        holder = database
        target = InsertAdapter(database, 6)
        value = DbStatement(database, 19)
    }

    constructor(refs: o1.w_2) {
        kind = 10
        value = refs
        target = o1.u_2.Unknown
    }

    /**
     * Kind 9: target is a plain object that setThreadValue locks on; holder starts at u0.f_2.a.
     */
    constructor() {
        kind = 9
        holder = AtomicReference(u0.f_2.a)
        target = Any()
    }

    /**
     * Kind 12: x() later removes provider from the list that registry keeps under key.
     */
    constructor(registry: v0.k_2, key: String, provider: sd.a_2) {
        kind = 12
        holder = registry
        target = key
        value = provider as kotlin.jvm.internal.j
    }

    /**
     * Kind 6: one sentinel node is both the head (target) and the tail (value); toString starts at
     * head.next, so the sentinel itself is never printed.
     */
    constructor(b: String) {
        kind = 6
        val head = MapNode(5, false)
        target = head
        value = head
        holder = b
    }

    /**
     * Kind 7: isDone walks up through parent, and value is taken from b.k at construction time.
     */
    constructor(b: g2.r_2, parent: TokenStorage) {
        kind = 7
        holder = b
        target = parent
        value = b.k
    }

    /**
     * Kind 11: value starts at root and target is the empty stack used by push, pop and reset.
     */
    constructor(root: androidx.compose.ui.node.a_2) {
        kind = 11
        holder = root
        target = ArrayList<Any?>()
        value = root
    }

    /**
     * Kind 3: primitiveClass is accepted but not stored.
     */
    constructor(map: ConcurrentMap<*, *>, primary: db.o, annotations: nb.a_2, primitiveClass: Class<*>) {
        kind = 3
        holder = map
        target = primary
        value = annotations
    }

    constructor(storage: d9.d_2, resourceId: String, tempFile: File) {
        kind = 2
        value = storage
        holder = resourceId
        target = tempFile
    }

    /**
     * The boolean is stored as the string "true" or "false".
     */
    fun addBoolean(name: String, value: Boolean) {
        addValue(value.toString(), name)
    }

    /**
     * Links the new node after the current tail and then makes it the tail. Note the order of
     * arguments (value, then name). Example: TokenStorage("Req") followed by addValue(1, "a") and
     * addBoolean("ok", true) prints as Req{a=1, ok=true}.
     */
    fun addValue(v: Any?, n: String?) {
        val mapNode = MapNode(5, false)
        (this.value as MapNode).next = mapNode
        this.value = mapNode
        mapNode.value = v
        mapNode.name = n
    }

    /**
     * holder carries the parameters, target the key material and value the optional Int id.
     * parameters.b must equal the key byte count, so parameters of 16 with a 32-byte key fail.
     * Variant h forbids an id, and the other variants require one. For variant g with id
     * 0x01020304, the prefix is the big-endian bytes 00 01 02 03 04. Variant f uses 01 as its
     * first byte instead.
     */
    @Throws(GeneralSecurityException::class)
    fun buildKey(): eb.n_2 {
        val parameters = holder as eb.o?
        if (parameters != null) {
            val key = target as o0.g_2?
            if (key != null) {
                if (parameters.b != (key.k as rb.a_2).a.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                val id_requirement = parameters.e
                if (id_requirement != eb.j.h && (value as Int?) == null) {
                    throw GeneralSecurityException(
                        "Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (id_requirement == eb.j.h && (value as Int?) != null) {
                    throw GeneralSecurityException(
                        "Cannot create key with ID requirement with parameters without ID requirement")
                }
                // Output prefix for the variant; the result is not kept.
                if (id_requirement == eb.j.h) {
                    rb.a_2.a(ByteArray(0))
                } else if (id_requirement == eb.j.g) {
                    rb.a_2.a(ByteBuffer.allocate(5).put(0.toByte()).putInt(value as Int).array())
                } else {
                    if (id_requirement != eb.j.f) {
                        throw IllegalStateException(
                            "Unknown AesGcmParameters.Variant: " + (holder as eb.o).e)
                    }
                    rb.a_2.a(ByteBuffer.allocate(5).put(1.toByte()).putInt(value as Int).array())
                }
                return eb.n_2()
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * Checks the fields in order (key size, tag size, variant) and reports the first one that is
     * missing.
     */
    @Throws(GeneralSecurityException::class)
    fun buildParameters(): lb.d_2 {
        if ((holder as Int?) == null) {
            throw GeneralSecurityException("key size not set")
        }
        if ((target as Int?) == null) {
            throw GeneralSecurityException("tag size not set")
        }
        if ((value as lb.c_2?) == null) {
            throw GeneralSecurityException("variant not set")
        }
        return lb.d_2(holder as Int, target as Int, value as lb.c_2)
    }

    /**
     * Empties the stack, points value back at root, and then calls J() on root.
     */
    fun reset() {
        (target as ArrayList<*>).clear()
        value = holder
        (this.holder as androidx.compose.ui.node.a_2).J()
    }

    /**
     * value is the cache and holder the resource id. The temp file and the resolved file go to
     * w4.q_2.t, and a g9.d_2 is rethrown unchanged. On success the file's timestamp is set to the
     * time read before the call, if the file exists.
     */
    fun fetchFile(): b9.a_2 {
        val cache = value as d9.d_2
        val now = System.currentTimeMillis()
        val file = cache.i(holder as String)
        try {
            w4.q_2.t(target as File, file)
        } catch (e: g9.d_2) {
            val cause = e.cause
            @Suppress("UNUSED_VARIABLE")
            val category = when (cause) {
                null -> c9.a_2.READ_DECODE
                is g9.c_2 -> c9.a_2.READ_DECODE
                is FileNotFoundException -> c9.a_2.READ_DECODE
                else -> c9.a_2.READ_DECODE
            }
            throw e
        }
        if (file.exists()) {
            file.setLastModified(now)
        }
        return b9.a_2(file)
    }

    /**
     * If any change answers b(), the event goes out once more with the true flag (and only while
     * target is Dispatching), then target becomes NotDispatching and the normal pass is skipped.
     * Otherwise the event goes out with the false flag. If target is still Dispatching afterward,
     * a() runs on every change and event.b.l is set to !refs.c. holder must already hold layout
     * coordinates, or an IllegalStateException is thrown.
     */
    fun dispatch(event: o1.i_2) {
        val refs = value as o1.w_2
        val changes = event.a as List<*>
        for (i in changes.indices) {
            if ((changes[i] as o1.r_2).b()) {
                if ((target as o1.u_2?) === o1.u_2.Dispatching) {
                    val layoutCoordinates = holder as r1.r_2?
                        ?: throw IllegalStateException("layoutCoordinates not set")

                    o1.p_2.g(
                        event,
                        layoutCoordinates.J(d1.c_2.b),
                        o1.v_2(refs, 0),
                        true
                    )
                }

                target = o1.u_2.NotDispatching
                return
            }
        }

        val layoutCoordinates = holder as r1.r_2?
            ?: throw IllegalStateException("layoutCoordinates not set")
        o1.p_2.g(
            event,
            layoutCoordinates.J(d1.c_2.b), l8.v_2(7, this, refs), false
        )
        if ((target as o1.u_2?) === o1.u_2.Dispatching) {
            for (i in changes.indices) {
                (changes[i] as o1.r_2).a()
            }

            val b0 = event.b
            if (b0 != null) {
                b0.l = !refs.c
            }
        }
    }

    /**
     * Saves the current value on the stack before replacing it. Example: value R, push(A),
     * push(B), pop() leaves value A with R still on the stack.
     */
    fun push(newValue: Any?) {
        (target as ArrayList<Any?>).add(value)
        value = newValue
    }

    /**
     * The thread whose id equals m0.b_2.a reads the plain field with no lock. Other threads look
     * up their id in the map behind the AtomicReference, and a negative index means that thread
     * never set a value, so the result is null.
     */
    fun getThreadValue(): Any? {
        if (Thread.currentThread().id == m0.b_2.a) {
            return this.value
        }

        val map = (this.holder as AtomicReference<*>).get() as u0.e_2
        val index = map.a(Thread.currentThread().id)

        return if (index >= 0) {
            map.c[index]
        } else {
            null
        }
    }

    fun getValue2(): Any? {
        return value
    }

    /**
     * Hands TokenPrefsCoroutine with mode 4 to de.i0_2.F on de.q0_2.c and returns F's result
     * unchanged; fetchAsync does the same with mode 12.
     */
    fun loadAsync(continuation: Continuation<Any?>): Any? {
        return de.i0_2.F(de.q0_2.c, TokenPrefsCoroutine(this, null, 4), continuation)
    }

    /**
     * The bytes are wrapped in db.p_2 to form the key, so matching follows that type's equality. A
     * missing entry gives the shared immutable empty list.
     */
    fun lookupList(bytes: ByteArray): List<*> {
        val list = (holder as ConcurrentMap<Any?, Any?>)[db.p_2(bytes)] as List<*>?
        if (list != null) {
            return list
        }
        return Collections.EMPTY_LIST
    }

    /**
     * A null id binds NULL, and SQL's = NULL matches no row, so the result is an empty list. A
     * NULL tag column becomes a null element.
     */
    fun getTags(id: String?): ArrayList<String?> {
        val database = holder as WorkDatabase_Impl
        val ref = i4.s_2.k(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")

        if (id == null) {
            ref.bindNull(1)
        } else {
            ref.bindString(1, id)
        }

        database.b()
        val query: Cursor = ua.e_2.I(database, ref)
        val names: ArrayList<String?>
        try {
            names = ArrayList(query.count)
            while (query.moveToNext()) {
                names.add(if (query.isNull(0)) null else query.getString(0))
            }
        } finally {
            // Runs in finally, so the cursor is closed and ref.l() runs even if reading a row
            // throws.
            query.close()
            ref.l()
        }
        return names
    }

    /**
     * Each tag gets its own c()/insert/p()/k() sequence. Because k() sits in finally, it runs even
     * when insert throws, and p() is then skipped. An empty set makes no database calls.
     */
    fun insertTags(id: String, tags: Set<String>) {
        for (tag in tags) {
            val entry = TagEntry(tag, id)
            val database = holder as WorkDatabase_Impl
            database.b()
            database.c()
            try {
                (target as InsertAdapter).insert(entry)
                database.p()
            } finally {
                database.k()
            }
        }
    }

    fun fetchAsync(continuation: Continuation<Any?>): Any? {
        return de.i0_2.F(de.q0_2.c, TokenPrefsCoroutine(this, null, 12), continuation)
    }

    /**
     * Returns true as soon as holder's value differs from value. When they match, the answer
     * depends on the parent, and a missing parent gives false. Example: a matching instance whose
     * matching parent has no parent returns false.
     */
    fun isDone(): Boolean {
        if ((holder as m0.j2_2).value === value) {
            val next = target as TokenStorage?
            if (next == null || !next.isDone()) {
                return false
            }
        }
        return true
    }

    fun invalidate() {
        // Does nothing when root's s is null.
        val owner = (holder as androidx.compose.ui.node.a_2).s ?: return

        (owner as u1.u_2).v()
    }

    /**
     * Runs the previously posted runnable right away, then posts the new one at the front of the
     * queue, so the new event goes ahead of anything already queued.
     */
    fun schedule(event: Lifecycle.Event) {
        (value as androidx.fragment.app.i_2?)?.run()
        val runnable = androidx.fragment.app.i_2(holder as LifecycleRegistry, event)
        value = runnable
        (target as Handler).postAtFrontOfQueue(runnable)
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        // Sizes are in bytes; the message reports bits, so 24 is reported as 192-bit.
        if (keySize != 16 && keySize != 32) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                    keySize * 8
                )
            )
        }
        holder = keySize
    }

    /**
     * The list is taken out of the map and put back only if something is left in it, so a key
     * whose last provider is removed disappears from the map. Removal uses equality on the
     * provider.
     */
    override fun x() {
        val handlers = (holder as v0.k_2).c as MutableMap<Any?, Any?>
        val event = target as String
        val list = handlers.remove(event) as MutableList<Any?>?
        list?.remove(value as kotlin.jvm.internal.j?)

        if (list != null && !list.isEmpty()) {
            handlers[event] = list
        }
    }

    fun pop() {
        val target = target as ArrayList<Any?>
        if (target.isEmpty()) {
            throw IllegalStateException("empty stack")
        }
        value = target.removeAt(target.size - 1)
    }

    @Throws(IOException::class)
    fun writeToFile(callback: ha.e_2) {
        val proto = target as File
        val fileStream: FileOutputStream

        try {
            // Opening the stream truncates the target file, and a FileNotFoundException is
            // rethrown unchanged.
            fileStream = FileOutputStream(proto)
        } catch (e: FileNotFoundException) {
            @Suppress("UNUSED_VARIABLE")
            val category = c9.a_2.READ_DECODE
            throw e
        }

        val size: Long
        try {
            val output = h9.b_2(fileStream)
            output.k = 0L
            val source = callback.k as na.d_2
            val key = callback.l as ha.f_2
            val input = source.m() ?: throw IllegalStateException("Required value was null.")
            val codec = key.c as ea.d_2

            codec.c(input, output)
            output.flush()
            // output.k is reset to 0 before the codec runs and is read after flush, so it counts
            // the bytes this call wrote.
            size = output.k
        } finally {
            fileStream.close()
        }

        // Compares the on-disk length with the counted bytes; any difference throws. Example: 120
        // bytes counted but a 100-byte file fails.
        if (proto.length() != size) {
            throw com.google.crypto.tink.shaded.protobuf.n_2(
                "File was not written completely. Expected: "
                        + size
                        + ", found: "
                        + proto.length()
            )
        }
    }

    override fun toString(): String {
        when (kind) {
            6 -> {
                val stringBuilder = StringBuilder(32)
                stringBuilder.append(holder as String?)
                stringBuilder.append('{')
                var node = (target as MapNode).next as MapNode?
                var str = ""
                while (node != null) {
                    val value = node.value
                    stringBuilder.append(str)
                    val name = node.name as String?
                    if (name != null) {
                        stringBuilder.append(name)
                        stringBuilder.append('=')
                    }
                    // Wraps the array so deepToString handles every element type, then drops the
                    // outer brackets: an int array {1, 2} gives [[1, 2]], which is appended as [1,
                    // 2].
                    if (value != null && value.javaClass.isArray) {
                        val stringValue: String =
                            Arrays.deepToString(arrayOf(value))
                        stringBuilder.append(stringValue, 1, stringValue.length - 1)
                    } else {
                        stringBuilder.append(value)
                    }
                    node = node.next as MapNode?
                    str = ", "
                }
                return stringBuilder.append('}').toString()
            }

            else ->
                return super.toString()
        }
    }

    companion object {
        const val TAG = "TokenStorage"

        // Each file holds the UTF-8 value followed by its SHA-256 digest.
        @JvmStatic
        fun saveToken(storage: TokenStorage, key: String, value: String) {
            try {
                val tokenFile = File(storage.holder as File, "$key.dat")
                val valueBytes = value.toByteArray(Charsets.UTF_8)
                val hash = MessageDigest.getInstance("SHA-256").digest(valueBytes)
                val combined = valueBytes + hash
                tokenFile.writeBytes(combined)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save $key: ${e.message}", e)
            }
        }

        @JvmStatic
        fun loadToken(storage: TokenStorage, key: String): String? {
            try {
                val tokenFile = File(storage.holder as File, "$key.dat")
                if (!tokenFile.exists()) return null
                val stored = tokenFile.readBytes()
                if (stored.size <= 32) return null
                val valueBytes = stored.copyOfRange(0, stored.size - 32)
                val storedHash = stored.copyOfRange(stored.size - 32, stored.size)
                val expectedHash = MessageDigest.getInstance("SHA-256").digest(valueBytes)
                if (!storedHash.contentEquals(expectedHash)) {
                    Log.e(TAG, "Hash check failed for $key")
                    return null
                }
                return String(valueBytes, Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to load $key: ${e.message}", e)
                return null
            }
        }
    }

    /**
     * Passes the suspended marker through, and otherwise returns Unit, so F's own result is not
     * returned.
     */
    fun storeInfo(info: MiServiceTokenInfo, continuation: Continuation<Any?>): Any? {
        val result = de.i0_2.F(de.q0_2.c, SaveTokenTask(this, info, null, 4), continuation)
        if (result === COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }

    /**
     * The m0.b_2.a thread writes the plain field. Other threads lock on target: they update an
     * existing slot in place, or publish map.b(threadId, value) through the AtomicReference, which
     * getThreadValue reads without the lock.
     */
    fun setThreadValue(value: Any?) {
        val threadId = Thread.currentThread().id
        if (threadId == m0.b_2.a) {
            this.value = value
            return
        }

        synchronized(target!!) {
            val map = (holder as AtomicReference<*>).get() as u0.e_2
            val index = map.a(threadId)
            if (index >= 0) {
                map.c[index] = value
                return
            }

            val newMap = map.b(threadId, value)
            (holder as AtomicReference<Any?>).set(newMap)
        }
    }
}
