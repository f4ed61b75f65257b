/*
 * Builds two shared a_2 objects once, at class load, from content held in
 * LoadIfNeededContinuation, each with false and its own fixed int.
 */
package app.login.coroutine;

import u0.a_2;

public abstract class ParamPresets {
    public static final a_2 firstPreset;
    public static final a_2 secondPreset;

    static {
        firstPreset = new a_2(LoadIfNeededContinuation.firstPresetContent, false, 361723970);
        secondPreset = new a_2(LoadIfNeededContinuation.secondPresetContent, false, -15471047);
    }
}
