/*
 * Collects unrelated helpers in one singleton: media-type parsing, cron parsing with a next-run
 * search, Compose navigation and dialog helpers, a data-store migration runner, a blocking service
 * bind, emoji metadata reading from a mapped font buffer, file moves and directory creation, and
 * WorkManager database setup and work updates. Cron lookups flow from nextCronTime through
 * parseCronFields and parseCronField down to parseCronRange, and all parse errors surface as
 * IllegalArgumentException. parseMediaTypeOrNull wraps parseMediaType, and setupContent must
 * enclose bindViewModel so the owner it reads is present. The three mutable fields are the only
 * state the object holds, and nothing here synchronises access to them.
 */
package app.util5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.IBinder
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemjob.SystemJobService
import androidx.work.impl.model.WorkSpec
import com.lorlarix.osbot.R
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.Buffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Calendar
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import app.log.GeneralUtils
import app.network.ToolFilter
import app.xiaomi.ui.AlertDialogEffect
import app.security.MediaType
import app.timer.CommonUtils
import app.room.RoomTransactions
import app.room.RoomConfiguration
import app.scheduler.SchedulerConfig
import app.core.Logger2
import app.constants.SandboxClient
import app.datastore.StoreInitializerApi
import app.datastore.StoreMigration
import app.emoji.EmojiMetadataTable
import app.io.DirectoryCreationException
import app.io.FileExistsException
import app.io.FileRenameException
import app.io.ParentDirectoryMissingException
import app.ui.compose.AnimatedActionButton

object AppUtils {

    @JvmField
    var scheduledExecutor: ScheduledExecutorService? = null

    @JvmField
    var cachedFactory: ImageVector? = null

    @JvmField
    var cachedProvider: ImageVector? = null

    fun parseMediaType(rawMediaType: String): MediaType {
        // lookingAt anchors the match at the start only, so whatever follows the type and subtype
        // is left for the parameter loop.
        val typeSubtype = MediaType.TYPE_SUBTYPE.matcher(rawMediaType)
        require(typeSubtype.lookingAt()) { "No subtype found for: \"$rawMediaType\"" }
        val type = typeSubtype.group(1).lowercase(Locale.US)
        val subtype = typeSubtype.group(2).lowercase(Locale.US)
        // Names and values are stored flat and alternating, so "text/plain; charset=utf-8" yields
        // [charset, utf-8].
        val parameterNamesAndValues: MutableList<String?> = mutableListOf<String?>()
        val parameter = MediaType.PARAMETER.matcher(rawMediaType)
        // s walks forward from the end of the subtype; each parameter match must begin exactly at
        // s or the whole string is rejected.
        var s = typeSubtype.end()
        while (s < rawMediaType.length) {
            parameter.region(s, rawMediaType.length)
            require(parameter.lookingAt()) { "Parameter is not formatted correctly: \"" + rawMediaType.substring(s) + "\" for: \"" + rawMediaType + "\"" }
            val name = parameter.group(1)
            // A match without a name consumes its text but adds nothing, so the list stays in
            // name/value pairs.
            if (name == null) {
                s = parameter.end()
                continue
            }
            var token = parameter.group(2)
            if (token == null) {
                token = parameter.group(3)
            } else if (token.startsWith("'") && token.endsWith("'") && token.length > 2) {
                token = token.substring(1, token.length - 1)
            }
            parameterNamesAndValues.add(name)
            parameterNamesAndValues.add(token)
            s = parameter.end()
        }
        return MediaType(rawMediaType, type, subtype, parameterNamesAndValues.toTypedArray())
    }

    /**
     * Searches minute by minute, skipping whole months, days or hours when they cannot match, for
     * the first time after currentTime that fits all five fields; null if none occurs within 366
     * days.
     */
    fun nextCronTime(currentTime: Long, cron: String): Long? {
        val cronFields = parseCronFields(cron)
        val minutes = cronFields[0]
        val hours = cronFields[1]
        val daysOfMonth = cronFields[2]
        val months = cronFields[3]
        val daysOfWeek = cronFields[4]

        // Calendar.getInstance uses the default time zone, so the fields are matched against local
        // wall-clock time.
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(currentTime)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Seconds are cleared before adding a minute, so 10:07:30 starts the search at 10:08:00
        // and never returns currentTime itself.
        calendar.add(Calendar.MINUTE, 1)

        // Bounds the loop; an expression such as "0 0 30 2 *" can never match and ends here with
        // null.
        val endTime = currentTime + 366L * 24 * 60 * 60 * 1000

        while (calendar.getTimeInMillis() <= endTime) {
            if (!months.contains(calendar.get(Calendar.MONTH) + 1)) {
                // Resetting to day 1 at 00:00 before adding a month avoids day overflow, e.g. 31
                // January plus one month, and starts the next month at its first minute.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.MONTH, 1)
                continue
            }

            if (!daysOfMonth.contains(calendar.get(Calendar.DAY_OF_MONTH))) {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                continue
            }

            // Calendar numbers Sunday as 1, so minus one gives Sunday 0 through Saturday 6,
            // matching the 0..6 field; day of month and day of week must both match.
            if (!daysOfWeek.contains(calendar.get(Calendar.DAY_OF_WEEK) - 1)) {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                continue
            }

            if (!hours.contains(calendar.get(Calendar.HOUR_OF_DAY))) {
                // Clearing the minute before adding the hour lands on the hour's first minute, so
                // no matching minute in the next hour is skipped.
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.HOUR_OF_DAY, 1)
                continue
            }

            if (minutes.contains(calendar.get(Calendar.MINUTE))) {
                return calendar.getTimeInMillis()
            }

            calendar.add(Calendar.MINUTE, 1)
        }

        return null
    }

    fun parseMediaTypeOrNull(rawMediaType: String): MediaType? {
        return try {
            parseMediaType(rawMediaType)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @androidx.compose.runtime.Composable
    fun setupContent(
        navBackStackEntry: NavBackStackEntry,
        saveableStateHolder: SaveableStateHolder,
        content: @Composable () -> Unit
    ) {
        // The back-stack entry serves as all three owners, so view models, lifecycle and saved
        // state inside content are scoped to that entry.
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides navBackStackEntry,
            LocalLifecycleOwner provides navBackStackEntry,
            LocalSavedStateRegistryOwner provides navBackStackEntry
        ) {
            bindViewModel(saveableStateHolder, content)
        }
    }

    @androidx.compose.runtime.Composable
    fun bindViewModel(
        saveableStateHolder: SaveableStateHolder,
        content: @Composable () -> Unit
    ) {
        // Fails when no owner is in scope, which is why this must run inside setupContent or
        // another provider.
        val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        val extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
        // The holder is created once per store owner and reused on recomposition, so its id stays
        // stable for the entry's lifetime.
        val holder = viewModel(ViewModelHolder::class.java, viewModelStoreOwner, null, null, extras)
        // A weak reference, so the holder does not keep the state holder reachable after
        // composition drops it.
        holder.saveableStateHolderRef = WeakReference(saveableStateHolder)
        // Keying saved state by the holder's id ties restored UI state to the view model store of
        // this entry.
        saveableStateHolder.SaveableStateProvider(holder.id, content)
    }

    /**
     * Runs the given migrations inside one data update, then runs every collected clean-up,
     * rethrowing the first clean-up failure with the later ones attached as suppressed.
     */
    suspend fun <T> runMigrations(migrations: List<StoreMigration<T>>, api: StoreInitializerApi<T>) {
        // Clean-ups are gathered only for migrations that actually ran and are invoked after
        // updateData returns; if updateData throws, none run.
        val cleanUps = ArrayList<suspend () -> Unit>()
        // fold passes each migration the output of the previous one, so the order of migrations
        // decides what each one sees.
        api.updateData { startingData ->
            migrations.fold(startingData) { data, migration ->
                if (migration.shouldMigrate(data)) {
                    cleanUps.add { migration.cleanUp() }
                    migration.migrate(data)
                } else {
                    data
                }
            }
        }
        var cleanUpFailure: Throwable? = null
        // Every clean-up runs even after an earlier one fails.
        for (cleanUp in cleanUps) {
            try {
                cleanUp()
            } catch (exception: Throwable) {
                val failure = cleanUpFailure
                if (failure == null) {
                    cleanUpFailure = exception
                } else {
                    failure.addSuppressed(exception)
                }
            }
        }
        cleanUpFailure?.let { throw it }
    }

    @Throws(InterruptedException::class, BindFailedException::class, BindTimeoutException::class)
    fun bindServiceBlocking(context: Context, intent: Intent): ServiceBinding {
        val latch = CountDownLatch(1)
        val binderArray = arrayOfNulls<IBinder>(1)
        // The connection shares the latch and the one-slot array with this method, and the binder
        // is read from that slot after the wait.
        val connection = ServiceConnectionHolder(binderArray, latch)

        // A false return means no binding was made, so there is nothing to unbind before throwing.
        val bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        if (!bound) {
            throw BindFailedException("can not bind to service intent=$intent")
        }

        val success = latch.await(5000, TimeUnit.MILLISECONDS)
        if (!success) {
            // Unbinds on timeout so a binding that connects later does not stay attached.
            context.unbindService(connection)
            throw BindTimeoutException()
        }

        return ServiceBinding(12, connection, binderArray[0])
    }

    fun parseCronField(minValue: Int, maxValue: Int, field: String): LinkedHashSet<Int> {
        val values = LinkedHashSet<Int>()

        for (part in field.split(",")) {
            val trimmed = part.trim()

            val slashIndex = trimmed.indexOf('/')
            if (slashIndex >= 0) {
                val rangeStep = trimmed.substring(0, slashIndex)
                val stepStr = trimmed.substring(slashIndex + 1)
                val step = stepStr.toIntOrNull() ?: throw IllegalArgumentException("Invalid step in cron field: $trimmed")

                require(step > 0) { "Step must be positive: $trimmed" }

                val (start, end) = if (rangeStep == "*") {
                    Pair(minValue, maxValue)
                } else {
                    // The part before the slash must be "*" or a dashed range; a lone number like
                    // "5" has no dash and is rejected by parseCronRange.
                    parseCronRange(minValue, maxValue, rangeStep)
                }

                var value = start
                while (value <= end) {
                    values.add(value)
                    value += step
                }
                continue
            }

            if (trimmed == "*") {
                values.addAll(minValue..maxValue)
            } else if (trimmed.contains('-')) {
                val (start, end) = parseCronRange(minValue, maxValue, trimmed)
                values.addAll(start..end)
            } else {
                val value = trimmed.toIntOrNull() ?: throw IllegalArgumentException("Invalid cron field value: $trimmed")
                // Single values are range-checked here, while ranges are checked inside
                // parseCronRange.
                require(value in minValue..maxValue) { "Value $value out of range [$minValue, $maxValue]" }
                values.add(value)
            }
        }

        return values
    }

    fun parseCronFields(expression: String): List<Set<Int>> {
        // Splitting on runs of whitespace lets fields be separated by several spaces or tabs.
        val parts = expression.trim().split("\\s+".toRegex())
        require(parts.size == 5) { "Cron expression must have exactly 5 fields, got ${parts.size}" }
        // Order is minute, hour, day of month, month, day of week; nextCronTime reads the list by
        // these indexes.
        return listOf(
            parseCronField(0, 59, parts[0]),
            parseCronField(0, 23, parts[1]),
            parseCronField(1, 31, parts[2]),
            parseCronField(1, 12, parts[3]),
            parseCronField(0, 6, parts[4])
        )
    }

    fun parseCronRange(minValue: Int, maxValue: Int, range: String): Pair<Int, Int> {
        // Any dash count other than one fails, so negative numbers and "1-2-3" are rejected.
        val parts = range.split("-")
        require(parts.size == 2) { "Invalid range: $range" }
        val start = parts[0].toIntOrNull() ?: throw IllegalArgumentException("Invalid range start: ${parts[0]}")
        val end = parts[1].toIntOrNull() ?: throw IllegalArgumentException("Invalid range end: ${parts[1]}")
        require(start >= minValue && start <= maxValue && end >= minValue && end <= maxValue) { "Range $range out of bounds [$minValue, $maxValue]" }
        require(start <= end) { "Range start must be <= end: $range" }
        return Pair(start, end)
    }

    @Throws(IOException::class)
    fun readMetadata(buffer: MappedByteBuffer): EmojiMetadataTable {
        // The duplicate has its own position and byte order, so the caller's buffer is not moved
        // or reordered.
        val dup = buffer.duplicate()
        dup.order(ByteOrder.BIG_ENDIAN)
        (dup as Buffer).position(dup.position() + 4)
        // Masking reads the count as unsigned 16 bits; counts over 100 are rejected before the
        // table records are walked.
        val metadataCount = dup.short.toInt() and 0xFFFF
        if (metadataCount > 100) {
            throw IOException("Cannot read metadata.")
        }
        (dup as Buffer).position(dup.position() + 6)
        var metadataOffset = -1L
        // Each record takes 16 bytes: identifier, 4 skipped bytes, unsigned offset, 4 skipped
        // bytes.
        for (i in 0 until metadataCount) {
            val identifier = dup.int
            (dup as Buffer).position(dup.position() + 4)
            val offset = (dup.int.toLong() and 0xFFFFFFFFL)
            (dup as Buffer).position(dup.position() + 4)
            // Table tag 'meta'
            if (1835365473 == identifier) {
                metadataOffset = offset
                break
            }
        }
        if (metadataOffset != -1L) {
            (dup as Buffer).position(dup.position() + (metadataOffset - dup.position()).toInt())
            (dup as Buffer).position(dup.position() + 12)
            val resourceCount = (dup.int.toLong() and 0xFFFFFFFFL)
            var j = 0
            // Each entry takes 12 bytes: identifier, offset relative to the table start, and a
            // third int read and discarded.
            while (j < resourceCount) {
                val resourceIdentifier = dup.int
                val sizeOffset = (dup.int.toLong() and 0xFFFFFFFFL)
                dup.int
                // Data tags 'Emji' and 'emji'
                if (1164798569 == resourceIdentifier || 1701669481 == resourceIdentifier) {
                    (dup as Buffer).position((sizeOffset + metadataOffset).toInt())
                    val metadata = EmojiMetadataTable()
                    // The data block is little-endian, unlike the big-endian headers read above,
                    // so the order is switched before reading it.
                    dup.order(ByteOrder.LITTLE_ENDIAN)
                    val size = dup.getInt(dup.position())
                    // The first int gives the distance to the root table; the int stored there is
                    // subtracted to find the vtable, whose first short is its size.
                    val start = dup.position() + size
                    metadata.buffer = dup
                    metadata.tablePosition = start
                    val vtableStart = start - dup.getInt(start)
                    metadata.vtableStart = vtableStart
                    metadata.vtableSize = dup.getShort(vtableStart)
                    return metadata
                } else {
                    j++
                }
            }
        }
        // Reached when no matching table or entry exists, including a zero count.
        throw IOException("Cannot read metadata.")
    }

    fun renameFile(file: File, target: File) {
        // Deleting the target first lets the rename replace an existing file; a failed delete
        // shows up below as FileExistsException.
        target.delete()
        if (file.renameTo(target)) return
        // When no specific cause is identified, error stays null and the thrown exception has no
        // cause.
        val error: IOException?
        if (target.exists()) {
            error = FileExistsException(target.absolutePath)
        } else {
            error = if (!file.parentFile.exists()) {
                ParentDirectoryMissingException(file.absolutePath)
            } else if (!file.exists()) {
                FileNotFoundException(file.absolutePath)
            } else {
                null
            }
        }
        val renameError = FileRenameException("Unknown error renaming ${file.absolutePath} to ${target.absolutePath}")
        renameError.initCause(error)
        throw renameError
    }

    fun initWorkManager(context: Context, workManagerConfig: CommonUtils): WorkManagerHolder {
        val provider = workManagerConfig.executor
        val taskExecutors = TaskExecutorHolder(provider)
        val applicationContext = context.applicationContext
        val serialExecutor = taskExecutors.serialTaskExecutor
        val clock = workManagerConfig.clock

        // The test flag selects a builder with a null name and main-thread queries allowed;
        // otherwise a named database file with a custom open-helper factory is used.
        val builder = if (context.resources.getBoolean(R.bool.workmanager_test_configuration)) {
            RoomConfiguration.Builder(applicationContext, WorkDatabase::class.java, null).apply {
                allowMainThreadQueries = true
            }
        } else {
            RoomTransactions.databaseBuilder(applicationContext, WorkDatabase::class.java, "androidx.work.workdb").apply {
                openHelperFactory = GeneralUtils.ContextHolder(7, applicationContext)
            }
        }
        // All database queries run on the serial task executor, so they run in submission order.
        builder.queryExecutor = serialExecutor
        builder.callbacks.add(ClockHolder(clock))
        // Migrations are registered one step each, from schema 1 upward, so an old database is
        // upgraded through each registered step.
        builder.addMigrations(MigrationsHolder.LEGACY_1_TO_2)
        builder.addMigrations(MigrationRange(applicationContext, 2, 3))
        builder.addMigrations(MigrationsHolder.LEGACY_3_TO_4)
        builder.addMigrations(MigrationsHolder.LEGACY_4_TO_5)
        builder.addMigrations(MigrationRange(applicationContext, 5, 6))
        builder.addMigrations(MigrationsHolder.LEGACY_6_TO_7)
        builder.addMigrations(MigrationsHolder.LEGACY_7_TO_8)
        builder.addMigrations(MigrationsHolder.LEGACY_8_TO_9)
        builder.addMigrations(MigrationRange(applicationContext))
        builder.addMigrations(MigrationRange(applicationContext, 10, 11))
        builder.addMigrations(MigrationsHolder.LEGACY_11_TO_12)
        builder.addMigrations(MigrationsHolder.LEGACY_12_TO_13)
        builder.addMigrations(MigrationsHolder.LEGACY_14_TO_15)
        builder.addMigrations(MigrationsHolder.LEGACY_15_TO_16)
        builder.requireMigration = false
        // A database from a newer schema is dropped and recreated rather than failing to open.
        builder.allowDestructiveMigrationOnDowngrade = true
        val database = builder.build() as WorkDatabase

        val applicationContext2 = context.applicationContext
        val factory = TrackerHolder(applicationContext2, taskExecutors)
        val androidApiTrackers = ChangeTracker(context.applicationContext, workManagerConfig, taskExecutors, database)

        val jobScheduler = SchedulerConfig(context, database, workManagerConfig)
        // SystemJobService is enabled before the job scheduler is used, so jobs it posts can reach
        // the service.
        ComponentEnabler.enable(context, SystemJobService::class.java, true)
        Logger2.get().debug(SandboxClient.TAG, "Created SystemJobScheduler and enabled SystemJobService")

        // The job scheduler comes first and the tracker-based scheduler second; both receive every
        // scheduling call made through the holder.
        val schedulers = listOf(
            jobScheduler,
            SchedulerRegistry(context, workManagerConfig, factory, androidApiTrackers, SchedulerLock(androidApiTrackers, taskExecutors), taskExecutors)
        )
        return WorkManagerHolder(
            context.applicationContext,
            workManagerConfig,
            taskExecutors,
            database,
            schedulers,
            androidApiTrackers,
            factory
        )
    }

    /** Rotates the content by the given degrees; zero leaves the modifier unchanged. */
    fun withAlpha(modifier: Modifier, degrees: Float): Modifier {
        return if (degrees == 0f) modifier else modifier.graphicsLayer(rotationZ = degrees)
    }

    fun getDrawable(context: Context, drawableResId: Int): Drawable? {
        // Delegates to AppCompat's shared resource manager rather than the plain context lookup.
        return ResourceManagerInternal.get().getDrawable(context, drawableResId)
    }

    @androidx.compose.runtime.Composable
    fun isDarkTheme(): Boolean {
        val configuration = LocalConfiguration.current
        // Only the night bits are compared, so an undefined night mode counts as not dark.
        return (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    fun ensureDirectory(file: File) {
        if (file.exists()) {
            // An existing non-directory file is deleted so a directory can take its path.
            if (file.isDirectory) return
            if (!file.delete()) {
                val cause = FileExistsException(file.absolutePath)
                val error = DirectoryCreationException(file.absolutePath)
                error.initCause(cause)
                throw error
            }
        }

        // mkdirs returns false when the directory already exists, so isDirectory is checked before
        // treating it as a failure.
        if (!file.mkdirs() && !file.isDirectory) {
            throw DirectoryCreationException(file.absolutePath)
        }
    }

    @androidx.compose.runtime.Composable
    fun getDimensionDp(dimenRes: Int): Float {
        val context = LocalContext.current
        val density = LocalDensity.current
        // getDimension returns pixels; dividing by density gives dp, e.g. 48 px at density 2 is
        // 24.
        return context.resources.getDimension(dimenRes) / density.density
    }

    fun updateWork(
        scheduler: ChangeTracker,
        database: WorkDatabase,
        workManagerConfig: CommonUtils,
        components: List<ToolFilter>,
        work: WorkSpec,
        additionalTags: Set<String>,
    ) {
        val name = work.id
        val currentSpec = database.workSpecDao().getWorkSpec(name)
            ?: throw IllegalArgumentException("Worker with $name doesn't exist")

        // Finished work is left unchanged with no error.
        if (currentSpec.state.isFinished) return

        // Changing between periodic and one-time work is refused before anything is cancelled or
        // written.
        if (currentSpec.isPeriodic != work.isPeriodic) {
            val currentType = if (currentSpec.isPeriodic) "Periodic" else "OneTime"
            val nextType = if (work.isPeriodic) "Periodic" else "OneTime"
            throw UnsupportedOperationException("Can't update ${currentType} Worker to ${nextType} Worker. Update operation must preserve worker's type.")
        }

        // When the work is not enqueued on the tracker, every scheduler cancels it before the
        // update and it is rescheduled afterwards.
        val isCleared = scheduler.isEnqueued(name)
        if (!isCleared) {
            components.forEach { it.cancel(name) }
        }

        val updateRunnable = WorkUpdateRunnable(database, currentSpec, work, components, name, additionalTags, isCleared)
        // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so a
        // failing update leaves the stored spec untouched.
        database.beginTransaction()
        try {
            updateRunnable.run()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        if (!isCleared) {
            // Rescheduling runs only after the transaction commits, so schedulers read the updated
            // spec.
            SandboxClient.scheduleAll(workManagerConfig, database, components)
        }
    }

    @androidx.compose.runtime.Composable
    fun showAnimatedVisibility(
        isVisible: Boolean,
        onClick: () -> Unit,
        modifier: Modifier
    ) {
        AnimatedVisibility(
            visible = isVisible,
            modifier = modifier,
            enter = scaleIn(initialScale = 0.6f) + fadeIn(),
            exit = scaleOut(targetScale = 0.6f) + fadeOut()
        ) {
            AnimatedActionButton(onClick)
        }
    }

    @androidx.compose.runtime.Composable
    fun showConfirmDialog(
        title: String?,
        message: String,
        confirmText: String?,
        dismissText: String?,
        cancelable: Boolean = true,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        // Returns without showing anything when the composition's context is not an Activity.
        val activity = LocalContext.current as? Activity ?: return
        // With Unit as the key, the effect starts once on entering composition and is disposed on
        // leaving; later parameter changes do not restart it.
        DisposableEffect(Unit, AlertDialogEffect(cancelable, activity, title, message, confirmText, dismissText, onConfirm, onDismiss))
    }
}
