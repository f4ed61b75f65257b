/*
 * Plain stand-in for the TUTK RDT module of a camera's native P2P SDK: the call P2PInitializer makes.
 */
package com.tutk.IOTC;

public class RDTAPIs {
    static boolean initialized;

    /** 0 on success, -1 before IOTC_Initialize2. */
    public static int RDT_Initialize() {
        if (!IOTCAPIs.initialized) return -1;
        initialized = true;
        return 0;
    }
}
