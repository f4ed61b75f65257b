package com.lorlarix.osbot.tools.ixnetra.camera.miss;

public class DeviceStat {
    public String did;
    public boolean isOnline;
    public String model;

    /**
     * The arguments go model, did, isOnline, which is not the order the fields are declared in.
     */
    public DeviceStat(String model, String did, boolean isOnline) {
        this.model = model;
        this.did = did;
        this.isOnline = isOnline;
    }
}
