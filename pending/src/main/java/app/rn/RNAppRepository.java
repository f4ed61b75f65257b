package app.rn;

import android.app.Application;
import android.util.Log;

import com.lorlarix.osbot.rn.RNAppManager$RNAppMeta;

import app.size.ChatInputKt;
import androidx.recyclerview.widget.p_2;
import fd.m_2;
import fd.u_2;
import app.auth.a0_2;
import app.auth.g0;
import app.auth.s0_2;
import oe.b_2;
import qd.l_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of React Native apps stored under the app's files directory and publishes it
 * through appsState.
 */
public final class RNAppRepository {
    public final Application application;
    public final te.p_2 json;
    public final s0_2 appsState;
    public final a0_2 apps;

    public RNAppRepository(Application application) {
        this.application = application;
        this.json = ChatInputKt.buildJson(NavArgumentBuilder.lenientConfig);
        // appsState must exist before apps is derived from it and before loadApps writes to it, so
        // this order matters.
        this.appsState = g0.b(u_2.k);
        this.apps = g0.d(appsState);
        // Loading in the constructor means apps reflects what is on disk from the start.
        loadApps();
    }

    /**
     * This directory is not created here; createApp creates it when the first app is added.
     */
    public final File getAppsDir() {
        return new File(application.getFilesDir(), "rn_apps");
    }

    public final void loadApps() {
        File appsDir = getAppsDir();
        List apps;
        // With no apps directory there are no apps, so the state is reset to the value it was
        // built with.
        if (!appsDir.exists()) {
            s0_2 mutableStateFlow = appsState;
            List emptyList = u_2.k;
            mutableStateFlow.getClass();
            mutableStateFlow.i(null, emptyList);
            return;
        }
        // listFiles returns null on an I/O error or a non-directory; that case publishes no apps.
        File[] listFiles = appsDir.listFiles();
        if (listFiles != null) {
            ArrayList directories = new ArrayList();
            for (int i = 0; i < listFiles.length; i++) {
                // Plain files in rn_apps are ignored; only subdirectories count as apps.
                if (listFiles[i].isDirectory()) {
                    directories.add(listFiles[i]);
                }
            }
            List collectionList = new ArrayList();
            for (Object appDir : directories) {
                RNApp app;
                try {
                    File metaFile = new File((File) appDir, "meta.json");
                    // A directory without meta.json is skipped without logging.
                    if (metaFile.exists()) {
                        te.c_2 jsonProvider = this.json;
                        String readText = l_2.Q(metaFile);
                        jsonProvider.getClass();
                        RNAppManager$RNAppMeta meta = (RNAppManager$RNAppMeta) jsonProvider.b(readText, RNAppManager$RNAppMeta.Companion.serializer());
                        app = new RNApp(meta.getName(), meta.getDescription(), meta.getEnabled(), meta.getCreatedAt());
                    } else {
                        app = null;
                    }
                } catch (Exception e) {
                    Log.w("RNAppManager", "Failed to read app: " + ((File) appDir).getName(), e);
                    app = null;
                }
                if (app != null) {
                    collectionList.add(app);
                }
            }
            apps = m_2.A0(collectionList, new p_2(13));
        } else {
            apps = u_2.k;
        }
        s0_2 mutableStateFlow2 = appsState;
        mutableStateFlow2.getClass();
        mutableStateFlow2.i(null, apps);
    }

    public final void createApp(String name, String description, String script) {
        // name is used as the directory name as given.
        File appDir = new File(getAppsDir(), name);
        // The mkdirs result is ignored; it also returns false when the directory already exists.
        appDir.mkdirs();
        RNAppManager$RNAppMeta meta = new RNAppManager$RNAppMeta(name, description, false, 0L, 12, null);
        File metaFile = new File(appDir, "meta.json");
        b_2 serializer = RNAppManager$RNAppMeta.Companion.serializer();
        te.p_2 jsonProvider = this.json;
        // meta.json is written before index.js.
        l_2.T(metaFile, jsonProvider.c(serializer, meta));
        l_2.T(new File(appDir, "index.js"), script);
        // Re-reading the disk makes the new app visible in appsState only after both files are
        // written.
        loadApps();
    }
}
