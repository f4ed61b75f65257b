/*
 * Builds six shared a_2 objects once, at class load, each from stored content, the value false and
 * its own fixed int.
 */
package app.login.coroutine;

import u0.a_2;

public abstract class ThemePresets {
    public static final a_2 presetA;
    public static final a_2 presetB;
    public static final a_2 presetC;
    public static final a_2 presetD;
    public static final a_2 presetE;
    public static final a_2 presetF;

    static {
        presetA = new a_2(ConnectContinuation.presetAContent, false, 2053273864);
        presetB = new a_2(ConnectContinuation.presetBContent, false, -795112566);
        // presetC and presetF take their content from LoadIfNeededContinuation, and the other four
        // take theirs from ConnectContinuation.
        presetC = new a_2(LoadIfNeededContinuation.presetCContent, false, -764590513);
        presetD = new a_2(ConnectContinuation.presetDContent, false, 1604788401);
        presetE = new a_2(ConnectContinuation.presetEContent, false, 199596723);
        presetF = new a_2(LoadIfNeededContinuation.presetFContent, false, -533481416);
    }
}
