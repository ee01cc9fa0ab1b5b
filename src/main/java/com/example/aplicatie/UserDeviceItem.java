/*
 * Holds one location's id, name and IP, fixed at construction. It is Serializable, so a whole list
 * of them can be put into an Intent extra and read back on the receiving screen.
 */
package com.example.aplicatie;

import java.io.Serializable;

/**
 * O locație (controler) a utilizatorului, din GET /api/device/list. An ArrayList of them travels
 * as the "DEVICES_LIST" extra.
 */
public class UserDeviceItem implements Serializable {
    private final int id;
    private final String name;
    private final String ip;

    public UserDeviceItem(int id, String name) {
        // The two-argument form stores an empty string as the IP, never null, so getIp callers
        // need no null check.
        this(id, name, "");
    }

    public UserDeviceItem(int id, String name, String ip) {
        this.id = id;
        this.name = name;
        this.ip = ip;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getIp() { return ip; }
}
