/*
 * Implements several callback interfaces in one class, and the int given to the constructor
 * changes behaviour only in applyTransfer. dataChange, newCursor and reportJsException hand their
 * arguments to a static helper. createWriter wraps its argument in a new ComposableSingletons, and
 * unsupported always throws.
 */
package app.bridge;

import android.database.Cursor;

import nav.ArgumentBuilder;

import com.facebook.react.common.mapbuffer.ReadableMapBuffer;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.interfaces.exceptionmanager.ReactJsExceptionHandler;
import com.xiaomi.cloudkit.dbsync.DbSyncManager;
import com.xiaomi.cloudkit.dbsync.room.ADatabase;

import prompt.PromptType;

import shape.ComposableSingletons;
import shape.GetOrCreateContinuation;
import shape.ShapeSpec;

import reporting.JsExceptionReporter;

import app.chat.ui.ComposeUtils;

import org.sqlite.database.sqlite.SQLiteConnection;
import org.sqlite.database.sqlite.SQLiteCursorDriver;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteQuery;

public final class SqlReactAdapter implements ReactJsExceptionHandler, SQLiteConnection.DataChangeCallback, SQLiteDatabase.CursorFactory, PromptType, ShapeSpec, JsExceptionReporter {
    /**
     * Read only by applyTransfer: 9 encodes, 10 decodes, and any other id returns the input
     * unchanged.
     */
    public final int $id;

    public SqlReactAdapter(int i) {
        this.$id = i;
    }

    @Override
    public final ComposableSingletons createWriter(ArgumentBuilder argumentBuilder) {
        return new ComposableSingletons(argumentBuilder, GetOrCreateContinuation.defaultValue);
    }

    @Override
    public final double applyTransfer(double d10) {
        double d11;
        switch (this.$id) {
            case 9:
                // Linear to sRGB-encoded value
                double abs = Math.abs(d10);
                // Example: d10 = 0.5 gives 0.5^(1/2.4) = 0.74915, minus 0.05213 is 0.69702,
                // divided by 0.947867 is 0.7354. Below the threshold, 0.001 is divided by
                // 0.0773994 to give 0.01292.
                if (abs >= 0.0031308049535603718d) {
                    abs = Math.pow(abs, 0.4166666666666667d) - 0.05213270142180095d;
                    d11 = 0.9478672985781991d;
                } else {
                    d11 = 0.07739938080495357d;
                }
                // copySign applies the curve to the magnitude and restores the sign, so -0.5 maps
                // to -0.7354.
                return Math.copySign(abs / d11, d10);
            case 10:
                // sRGB-encoded value to linear
                double abs2 = Math.abs(d10);
                // Inverts case 9: 0.7354 gives (0.947867 * 0.7354 + 0.05213)^2.4 = 0.5, and
                // magnitudes under 0.04045 are multiplied by 1/12.92.
                return Math.copySign(abs2 >= 0.04045d ? Math.pow(0.9478672985781991d * abs2 + 0.05213270142180095d, 2.4d) : abs2 * 0.07739938080495357d, d10);
            default:
                return d10;
        }
    }

    @Override
    public final void dataChange(int i10) {
        DbSyncManager.a(i10);
    }

    @Override
    public int unsupported(Object obj) {
        // Never returns normally; every call throws the exception built from obj.
        throw ComposeUtils.newClassCastException(obj);
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase sQLiteDatabase, SQLiteCursorDriver sQLiteCursorDriver, String str, SQLiteQuery sQLiteQuery) {
        return ADatabase.a(sQLiteDatabase, sQLiteCursorDriver, str, sQLiteQuery);
    }

    @Override
    public final void reportJsException(ReadableMapBuffer readableMapBuffer) {
        DefaultReactHost.a(readableMapBuffer);
    }
}
