/*
 * Plain stand-in for the TUTK SDK's global settings. The SDK's licence check stays in force: no
 * key is valid here (the app's key stays the tree's placeholder), so every key is refused and the
 * IOTC layer does not start.
 */
package com.tutk.IOTC;

public class TUTKGlobalAPIs {
    static boolean licensed = false;

    public static int TUTK_SDK_Set_License_Key(String key) {
        return -1;
    }
}
