/*
 * Holds two static SQL helpers: one sorts a statement into a numeric kind by its first keyword,
 * and one runs a single-value query that yields a long.
 */
package app.sql;

import java.util.Locale;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteStatement;

public abstract class SqlUtils {
    /**
     * Only the first three letters after trimming count, so "  delete from t" gives "DEL" and
     * returns 2, while "WITH x AS (...) SELECT" returns 99. Locale.ROOT keeps the upper-casing the
     * same on every device locale. A null str throws NullPointerException at trim.
     */
    public static int classifyStatement(String str) {
        String trim = str.trim();
        // Input shorter than three characters after trimming, including empty or blank input, is
        // 99.
        if (trim.length() < 3) {
            return 99;
        }
        String upperCase = trim.substring(0, 3).toUpperCase(Locale.ROOT);
        if (upperCase.equals("SEL")) {
            return 1;
        }
        // INSERT, UPDATE, REPLACE and DELETE all fall through to return 2.
        if (!upperCase.equals("INS") && !upperCase.equals("UPD") && !upperCase.equals("REP") && !upperCase.equals("DEL")) {
            if (upperCase.equals("ATT")) {
                return 3;
            }
            if (upperCase.equals("COM")) {
                return 5;
            }
            if (upperCase.equals("END")) {
                return 5;
            }
            if (upperCase.equals("ROL")) {
                return 6;
            }
            if (upperCase.equals("BEG")) {
                return 4;
            }
            if (upperCase.equals("PRA")) {
                return 7;
            }
            if (!upperCase.equals("CRE") && !upperCase.equals("DRO") && !upperCase.equals("ALT")) {
                if (upperCase.equals("ANA") || upperCase.equals("DET")) {
                    return 9;
                }
                return 99;
            }
            return 8;
        }
        return 2;
    }

    public static long queryForLong(SQLiteDatabase sQLiteDatabase, String str) {
        SQLiteStatement compileStatement = sQLiteDatabase.compileStatement(str);
        // close runs in finally, so the compiled statement is released even when the query throws.
        try {
            compileStatement.bindAllArgsAsStrings(null);
            return compileStatement.simpleQueryForLong();
        } finally {
            compileStatement.close();
        }
    }
}
