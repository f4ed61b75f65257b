/*
 * Plain stand-in for the TUTK IOTC module of a camera's native P2P SDK (a device library these
 * machines lack): the calls P2PInitializer makes. It keeps the session settings and whether the
 * module was initialized; MIStream's stand-in connects only once it is.
 */
package com.tutk.IOTC;

public class IOTCAPIs {
    static volatile boolean initialized = false;
    static int sessionAliveTimeout;

    public static void IOTC_Setup_Session_Alive_Timeout(int seconds) {
        sessionAliveTimeout = seconds;
    }

    /** 0 the first time, -3 (already initialized) after that. */
    public static synchronized int IOTC_Initialize2(int udpPort) {
        if (!TUTKGlobalAPIs.licensed) return -1;
        if (initialized) return -3;
        initialized = true;
        return 0;
    }

    public static boolean isReady() {
        return initialized && AVAPIs.channels > 0 && RDTAPIs.initialized;
    }
}
