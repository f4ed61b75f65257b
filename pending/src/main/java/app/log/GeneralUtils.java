package app.log;

import android.util.Log;

import androidx.datastore.preferences.protobuf.j1_2;
import androidx.datastore.preferences.protobuf.k_2;
import androidx.fragment.app.b0_2;

import app.coroutines.util.ComposeHelpers;
import app.json.JsonObjectBuilder;
import app.task.coroutine.Composer;

import com.google.crypto.tink.shaded.protobuf.m_2;
import com.xiaomi.accountsdk.utils.AccountLogger;
import com.xiaomi.cloudkit.common.utils.CKLogger;

import io.ktor.utils.io.core.internal.NumbersKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import kotlinx.serialization.json.JsonObject;

import miuix.theme.token.ColorBlendToken;
import miuix.theme.token.MaterialToken;

/**
 * Abstract with only static members, so it is never instantiated directly. Int helpers wrap
 * silently on overflow.
 */
public abstract class GeneralUtils {
    /**
     * The third argument is the log tag. The message is the first two strings joined.
     */
    public static void logWarning(String str, String str2, String str3) {
        Log.w(str3, new StringBuilder(str).append(str2).toString());
    }

    public static int protoHashSum(int i, int i2, int i3) {
        return m_2.I(i) + i2 + i3;
    }

    public static int protoHashSumWide(int i, int i2, int i3, int i4) {
        return m_2.J(i) + i2 + i3 + i4;
    }

    public static void logAccount(String str, String str2, String str3) {
        AccountLogger.log(str3, new StringBuilder(str).append(str2).toString());
    }

    public static int hashSum(int i, int i2, int i3) {
        return k_2.y(i) + i2 + i3;
    }

    /**
     * Integer division truncates toward zero before the offset is added, e.g. (10 - 3) / 2 + 1 =
     * 4. A zero divisor throws ArithmeticException.
     */
    public static int scaledOffset(int i, int i2, int i3, int i4) {
        return ((i - i2) / i3) + i4;
    }

    /**
     * Example: i = 1, "a" (hashCode 97), i2 = 31 gives (1 + 97) * 31 = 3038. A null string throws
     * NullPointerException.
     */
    public static int hashMultiply(int i, int i2, String str) {
        return (i + str.hashCode()) * i2;
    }

    public static j1_2 failLongToInt(long j, String str) {
        NumbersKt.failLongToIntConversion(j, str);
        return new j1_2(0);
    }

    /**
     * The boolean is recorded before the int, and the slot is read only after both. Reordering
     * changes what the composer receives.
     */
    public static Object configureAndBuild(int i, Composer composer, boolean z) {
        composer.recordBoolean(z);
        composer.recordInt(i);
        return composer.nextSlot();
    }

    public static String concatLong(long j, String str) {
        return new StringBuilder(str).append(j).toString();
    }

    /**
     * str2 sits between the two ints, e.g. ("size=", 3, 4, "x") gives "size=3x4".
     */
    public static String concatIntPair(String str, int i, int i2, String str2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).toString();
    }

    public static String concatFragment(String str, b0_2 item, String str2) {
        return new StringBuilder(str).append(item).append(str2).toString();
    }

    public static String concatStrings(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    /**
     * Output order is str, i, str2, i2, str3, not parameter order, e.g. ("(", ",", ")", 1, 2)
     * gives "(1,2)".
     */
    public static String concatMixed(String str, String str2, String str3, int i, int i2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).append(str3).toString();
    }

    /**
     * The caller's builder keeps the appended int and char.
     */
    public static String appendIntChar(StringBuilder sb, int i, char c) {
        sb.append(i);
        sb.append(c);
        return sb.toString();
    }

    public static StringBuilder buildIntStrings(int i, String str, String str2) {
        return new StringBuilder(str).append(i).append(str2);
    }

    public static StringBuilder buildFourStrings(int i, String str, String str2, String str3, String str4) {
        return new StringBuilder(str).append(i).append(str2).append(str3).append(str4);
    }

    public static StringBuilder buildPairs(String str, String str2, String str3, int i, int i2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).append(str3);
    }

    /**
     * The returned list is new and empty, unrelated to the map just stored under str.
     */
    public static ArrayList encodeJsonList(LinkedHashMap linkedHashMap, JsonObjectBuilder builder, String str) {
        builder.put(str, new JsonObject(linkedHashMap));
        return new ArrayList();
    }

    public static MaterialToken buildMaterialToken(MaterialToken.Builder builder, ColorBlendToken colorBlendToken) {
        return builder.setColorBlend(colorBlendToken).setElementBlur().build();
    }

    /**
     * builder is built into target under key2 but not reset. The returned builder is a fresh empty
     * one.
     */
    public static JsonObjectBuilder forwardSerialize(JsonObjectBuilder builder, String key, String value, JsonObjectBuilder target, String key2) {
        ComposeHelpers.putString(builder, key, value);
        target.put(key2, builder.build());
        return new JsonObjectBuilder();
    }

    /**
     * If str equals str2, the second put overwrites the first.
     */
    public static void putTwoEntries(int i, HashMap hashMap, String str, int i2, String str2) {
        hashMap.put(str, i);
        hashMap.put(str2, i2);
    }

    /**
     * Any non-null argument throws ClassCastException. Only null passes.
     */
    public static void checkIsNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static void logDebug(String str, String str2, String str3) {
        Log.d(str3, new StringBuilder(str).append(str2).toString());
    }

    public static void appendLine(String str, String str2, StringBuilder sb, char c) {
        sb.append(new StringBuilder(str).append(str2).toString());
        sb.append(c);
    }

    /**
     * str2 is the tag. The boolean is appended as "true" or "false".
     */
    public static void logCloudDebug(String str, String str2, boolean z) {
        CKLogger.d(str2, new StringBuilder(str).append(z).toString());
    }

    public static void appendFourParts(StringBuilder sb, int i, String str, int i2, String str2) {
        sb.append(i);
        sb.append(str);
        sb.append(i2);
        sb.append(str2);
    }

    public static void putTwoValues(HashMap hashMap, String str, Integer num, int i, String str2) {
        hashMap.put(str, num);
        hashMap.put(str2, i);
    }

    /**
     * Integer.hashCode(i) equals i, so this is (i + i2) * i3.
     */
    public static int hashTimes(int i, int i2, int i3) {
        return (Integer.hashCode(i) + i2) * i3;
    }

    public static int hashPlusThree(int i, int i2, int i3, int i4) {
        return k_2.z(i) + i2 + i3 + i4;
    }
}
