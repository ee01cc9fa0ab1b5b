/*
 * Holds a named room with a list of BacnetPoint devices and two optional image references. Its
 * room type comes from the first device.
 */
package com.example.aplicatie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Room implements Serializable {
    private String name;
    private List<BacnetPoint> devices;
    private String localImagePath;
    private String customImageUrl;

    public Room(String name) {
        this.name = name;
        // The list starts empty, and getDevices returns this same list object, so items a caller
        // adds there also change getDeviceCount.
        this.devices = new ArrayList<>();
    }

    public void addDevice(BacnetPoint device) {
        devices.add(device);
    }

    public String getName() { return name; }

    public int getDeviceCount() { return devices.size(); }

    public List<BacnetPoint> getDevices() { return devices; }

    public String getLocalImagePath() { return localImagePath; }
    public void setLocalImagePath(String localImagePath) { this.localImagePath = localImagePath; }

    public String getCustomImageUrl() { return customImageUrl; }
    public void setCustomImageUrl(String customImageUrl) { this.customImageUrl = customImageUrl; }

    /**
     * Only the first device decides the type; an empty list or a null type from that device both
     * give "General".
     */
    public String getRoomType() {
        if (devices != null && !devices.isEmpty()) {
            String type = devices.get(0).getRoomType();
            return type != null ? type : "General";
        }
        return "General";
    }
}
