/*
 * Plain stand-in for the TUTK SDK's global settings: it keeps the licence key it is handed and
 * validates none (it is a stand-in for a device library, not for TUTK's licensing); the app's key
 * stays as the tree has it.
 */
package com.tutk.IOTC;

public class TUTKGlobalAPIs {
    static String licenseKey;

    public static int TUTK_SDK_Set_License_Key(String key) {
        licenseKey = key;
        return 0;
    }
}
