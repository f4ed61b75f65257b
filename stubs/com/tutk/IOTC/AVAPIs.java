/*
 * Plain stand-in for the TUTK AV module of a camera's native P2P SDK: the calls P2PInitializer
 * makes. It keeps the number of AV channels and the client buffer size it is given.
 */
package com.tutk.IOTC;

public class AVAPIs {
    static int channels;
    static int maxBufSize;

    /** The number of channels on success, -1 (IOTC not initialized) before IOTC_Initialize2. */
    public static int avInitialize(int maxChannels) {
        if (!IOTCAPIs.initialized) return -1;
        channels = maxChannels;
        return maxChannels;
    }

    public static void avClientSetMaxBufSize(int size) {
        maxBufSize = size;
    }
}
