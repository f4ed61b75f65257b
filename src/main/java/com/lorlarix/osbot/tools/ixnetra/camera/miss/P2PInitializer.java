package com.lorlarix.osbot.tools.ixnetra.camera.miss;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.TUTKGlobalAPIs;

public class P2PInitializer {
    private static final String LICENSE_KEY = "YOUR_TUTK_LICENSE_KEY";
    private static final String TAG = "P2PInit";
    /**
     * Volatile so isInitialized can read the flag without taking the init lock.
     */
    private static volatile boolean sInitialized = false;

    /**
     * Synchronized together with the flag check, so setup succeeds at most once; a failed attempt
     * can be retried by calling again.
     */
    public static synchronized boolean init() {
        if (sInitialized) {
            Log.d(TAG, "Already initialized");
            return true;
        }
        try {
            IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(16);
            TUTKGlobalAPIs.TUTK_SDK_Set_License_Key(LICENSE_KEY);
            int IOTC_Initialize2 = IOTCAPIs.IOTC_Initialize2(0);
            Log.d(TAG, "IOTC_Initialize2 ret=" + IOTC_Initialize2);
            // Both 0 and -3 let setup continue; any other code stops here before AV setup.
            if (IOTC_Initialize2 != 0 && IOTC_Initialize2 != -3) {
                Log.e(TAG, "IOTC_Initialize2 failed: " + IOTC_Initialize2);
                return false;
            }
            int avInitialize = AVAPIs.avInitialize(128);
            AVAPIs.avClientSetMaxBufSize(5000);
            Log.d(TAG, "avInitialize ret=" + avInitialize);
            if (avInitialize < 0) {
                Log.e(TAG, "avInitialize failed: " + avInitialize);
                return false;
            }
            int RDT_Initialize = RDTAPIs.RDT_Initialize();
            Log.d(TAG, "RDT_Initialize ret=" + RDT_Initialize);
            if (RDT_Initialize < 0) {
                Log.e(TAG, "RDT_Initialize failed: " + RDT_Initialize);
                return false;
            }
            // Set only after all three steps succeed, so any failure leaves a later call to run
            // the whole sequence again.
            sInitialized = true;
            Log.d(TAG, "P2P SDK initialized successfully");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "P2P SDK init error", e);
            return false;
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
