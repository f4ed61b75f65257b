package com.xiaomi.cloudkit

import android.os.Looper
import app.permission.PermissionManager
import app.tools3.ExecutionContext
import app.tools3.ToolRegistry
import app.tools3.ToolSuccess
import com.lorlarix.osbot.OSbotApplication
import com.lorlarix.osbot.startApp
import com.xiaomi.cloudkit.common.CKManager
import com.xiaomi.cloudkit.dbsync.helper.ConfigDataHelper
import com.xiaomi.cloudkit.filesync.util.Encode
import com.xiaomi.cloudkit.filesync.util.FileSyncOperationManager
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.sqlite.database.sqlite.SQLiteDatabase
import stub.cloudkit.CloudKitServiceStandIn

/**
 * Cloud sync from the app start: nothing reaches the cloud service before consent; once the
 * consent is handed to CloudKit, a memory file the app writes is recorded for upload and its
 * container's sync is requested from the service.
 */
@RunWith(RobolectricTestRunner::class)
// Its own instrumentation gives this test its own class loader, so CloudKit's process-wide state
// starts fresh.
@Config(application = OSbotApplication::class, shadows = [CloseWriteFileObserver::class], instrumentedPackages = ["com.xiaomi.cloudkit.filesync"])
@LazyApplication(LazyLoad.ON)
class CloudSyncTest {
    private fun waitFor(seconds: Int, done: () -> Boolean) {
        for (i in 0 until seconds * 20) if (!done()) Thread.sleep(50)
        assertTrue(done())
    }

    @Test
    fun aMemoryFileWrittenAfterConsentIsSyncedToTheCloudService() {
        var app: OSbotApplication? = null
        val cloud = CloudKitServiceStandIn { app!! }
        app = startApp("http://127.0.0.1:1/v1", cloud = cloud)
        shadowOf(Looper.getMainLooper()).idle()
        waitFor(10) { CKManager.isManagerInitialized }
        // The initial scan and the folder observers run on their own threads.
        Thread.sleep(500)
        assertEquals(0, cloud.syncRequests.size)

        // What the consent's accepted branch (app/core/CallbackDispatcher) does.
        CKManager.setCTAAgreed(true)
        assertEquals("PULL_PUSH", cloud.syncRequests.single().options!!.getString("sync_mode"))

        val registry = app.component.toolRegistryProvider.get() as ToolRegistry
        val args = Json.parseToJsonElement("""{"path":"memory/notes.md","content":"买牛奶"}""").jsonObject
        runBlocking { registry.getTool("write_file")!!.execute(args, ExecutionContext("u", "s", PermissionManager(app))) as ToolSuccess }
        // The container's sync is requested once its files have been quiet for six seconds.
        waitFor(15) { cloud.syncRequests.size == 2 }
        val request = cloud.syncRequests.last()
        assertEquals(listOf(app.packageName, "1#CK#default_scope"), listOf(request.pkg) + request.fileZones)
        val file = File(app.getExternalFilesDir(null)!!.parentFile, "memory/notes.md")
        val recorded = FileSyncOperationManager.getOperation().getDatabaseManagerByContainer("1").queryTotalInfoBySpecifiedPath("/external_private_1/memory/notes.md")
        assertEquals(Encode.SHA1Encode(file), recorded.localFileInfo.sha1)
    }

    @Test
    fun aSyncedTablesTriggerFiresOnlyWhileTriggersAreEnabledWhateverItsCaseOrCondition() {
        val db = SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(null))
        db.execSQL("CREATE TABLE config_table (enable_trigger INTEGER NOT NULL DEFAULT 1)")
        db.execSQL("INSERT INTO config_table VALUES(1)")
        db.execSQL("CREATE TABLE note (a INTEGER)")
        db.execSQL("CREATE TABLE log (a INTEGER)")
        db.execSQL("create trigger note_added after insert on note when new.a > 5 or new.a < 0 " +
            "begin insert into log values (case when new.a > 5 then 1 else 2 end); end")
        ConfigDataHelper.updateTriggerCondition(db, listOf("note"))

        // What CloudDataHelper does while it writes the cloud's changes.
        ConfigDataHelper.disableTrigger(db)
        db.execSQL("INSERT INTO note VALUES (9)")
        ConfigDataHelper.enableTrigger(db)
        for (a in listOf(-1, 3, 7)) db.execSQL("INSERT INTO note VALUES ($a)")
        val logged = db.rawQuery("SELECT a FROM log", null).use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }
        assertEquals(listOf(2, 1), logged)
    }
}
