/*
 * Keeps the list of JavaScript apps stored under the application's files directory and publishes
 * it as a read-only StateFlow. Each app is a subdirectory of rn_apps holding meta.json and
 * index.js. loadApps rebuilds the list from disk, and createApp writes a new app directory and
 * then calls loadApps so observers of apps see it. The constructor loads once, so apps reflects
 * what is on disk from the start.
 */
package app.rn;

import android.app.Application;
import android.util.Log;

import com.lorlarix.osbot.rn.RNAppMeta;

import app.ui.state.JsonSettings;
import com.lorlarix.osbot.tools.web.BuiltinTools;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class RNAppRepository implements BuiltinTools.RnApps {
    public final Application application;
    public final Json json;
    public final MutableStateFlow<List<RNApp>> appsState;
    public final StateFlow<List<RNApp>> apps;

    public RNAppRepository(Application application) {
        this.application = application;
        // Built from Json.Default with JsonSettings' DEFAULT, and used both to decode and to
        // encode meta.json.
        this.json = JsonKt.Json(Json.Default, JsonSettings.Companion.getDEFAULT());
        this.appsState = StateFlowKt.MutableStateFlow(CollectionsKt.<RNApp>emptyList());
        this.apps = FlowKt.asStateFlow(appsState);
        // This must come after appsState is assigned, because loadApps writes the loaded list into
        // it.
        loadApps();
    }

    @Override
    public StateFlow<List<RNApp>> getApps() {
        return apps;
    }

    @Override
    public final File getAppsDir() {
        return new File(application.getFilesDir(), "rn_apps");
    }

    @Override
    public final void loadApps() {
        File appsDir = getAppsDir();
        List<RNApp> apps;
        if (!appsDir.exists()) {
            appsState.setValue(CollectionsKt.<RNApp>emptyList());
            return;
        }
        File[] listFiles = appsDir.listFiles();
        // listFiles returns null when the path is not a readable directory; that case also
        // publishes an empty list.
        if (listFiles != null) {
            ArrayList<File> directories = new ArrayList<>();
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    directories.add(listFiles[i]);
                }
            }
            List<RNApp> collectionList = new ArrayList<>();
            for (File appDir : directories) {
                RNApp app;
                try {
                    File metaFile = new File(appDir, "meta.json");
                    // Subdirectories without meta.json are skipped. A file that fails to read or
                    // decode is logged and skipped, so one broken app does not hide the rest.
                    if (metaFile.exists()) {
                        String readText = FilesKt.readText(metaFile, Charsets.UTF_8);
                        RNAppMeta meta = json.decodeFromString(RNAppMeta.Companion.serializer(), readText);
                        app = new RNApp(meta.getName(), meta.getDescription(), meta.getEnabled(), meta.getCreatedAt());
                    } else {
                        app = null;
                    }
                } catch (Exception e) {
                    Log.w("RNAppManager", "Failed to read app: " + appDir.getName(), e);
                    app = null;
                }
                if (app != null) {
                    collectionList.add(app);
                }
            }
            // Sorted newest first by createdAt: an app created at 2000 comes before one created at
            // 1000.
            apps = CollectionsKt.sortedWith(collectionList, (a, b) -> Long.compare(b.getCreatedAt(), a.getCreatedAt()));
        } else {
            apps = CollectionsKt.emptyList();
        }
        appsState.setValue(apps);
    }

    public final void createApp(String name, String description, String script) {
        // The name becomes the directory name. If that directory already exists, its meta.json and
        // index.js are replaced and createdAt is set to the current time.
        File appDir = new File(getAppsDir(), name);
        appDir.mkdirs();
        // New apps start enabled and are stamped with the current time in milliseconds.
        RNAppMeta meta = new RNAppMeta(name, description, true, System.currentTimeMillis());
        File metaFile = new File(appDir, "meta.json");
        KSerializer<RNAppMeta> serializer = RNAppMeta.Companion.serializer();
        FilesKt.writeText(metaFile, json.encodeToString(serializer, meta), Charsets.UTF_8);
        FilesKt.writeText(new File(appDir, "index.js"), script, Charsets.UTF_8);
        loadApps();
    }
}
