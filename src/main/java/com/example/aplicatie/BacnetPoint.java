/*
 * Holds one BACnet point: the constructor fields are fixed, while value changes after a successful
 * write, and the range, unit, options and ordering fields are filled through setters after
 * construction. Screens read it through getters. RoomDetailActivity uses the range and options to
 * build its control sheet and groupSortOrder to order the groups.
 */
package com.example.aplicatie;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Un punct BACnet așa cum îl trimite backend-ul (client/view sau admin/all_points).
 * Travels inside a Room as the "ROOM_DATA" extra, so it is Serializable.
 */
public class BacnetPoint implements Serializable {
    private final String id, type, instance, name;
    private final boolean isWritable, isVisible;
    private final String roomName, roomType, deviceGroup, description, controlType;
    /**
     * The only constructor field that is not final, because RoomDetailActivity stores the written
     * value back into the point.
     */
    private String value;
    private final int port, deviceInstance, notifyType;
    private final String alarmValue;
    private final boolean isAlarmActive;

    /**
     * Defaults used when no setter runs: the control sheet then works over 0..100 in steps of 1,
     * and a step of zero or less is treated there as 1.
     */
    private double minVal = 0, maxVal = 100, stepVal = 1;
    private String unit = "";
    /**
     * RoomDetailActivity reads this as comma-separated key:label pairs such as "0:Auto,1:Manual",
     * not as JSON.
     */
    private String optionsJson = "";
    private int sortOrder = 0;
    /**
     * Position of this point's group in the room's saved order, set by RoomDetailActivity; groups
     * absent from the saved order all get the saved list's size.
     */
    private int groupSortOrder = 0;
    private List<String> extraRooms = new ArrayList<>();

    /**
     * Seventeen positional arguments, several of the same type, so callers must keep this exact
     * order; swapping two Strings or ints still compiles.
     */
    public BacnetPoint(String id, String type, String instance, String name, boolean isWritable,
                       boolean isVisible, String roomName, String roomType, String deviceGroup,
                       String description, String controlType, String value, int port,
                       int deviceInstance, int notifyType, String alarmValue, boolean isAlarmActive) {
        this.id = id;
        this.type = type;
        this.instance = instance;
        this.name = name;
        this.isWritable = isWritable;
        this.isVisible = isVisible;
        this.roomName = roomName;
        this.roomType = roomType;
        this.deviceGroup = deviceGroup;
        this.description = description;
        this.controlType = controlType;
        this.value = value;
        this.port = port;
        this.deviceInstance = deviceInstance;
        this.notifyType = notifyType;
        this.alarmValue = alarmValue;
        this.isAlarmActive = isAlarmActive;
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public String getInstance() { return instance; }
    public String getName() { return name; }
    public boolean isWritable() { return isWritable; }
    public boolean isVisible() { return isVisible; }
    public String getRoomName() { return roomName; }
    public String getRoomType() { return roomType; }
    public String getDeviceGroup() { return deviceGroup; }
    public String getDescription() { return description; }
    public String getControlType() { return controlType; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getPort() { return port; }
    public int getDeviceInstance() { return deviceInstance; }
    public int getNotifyType() { return notifyType; }
    public String getAlarmValue() { return alarmValue; }
    public boolean isAlarmActive() { return isAlarmActive; }

    public double getMinVal() { return minVal; }
    public void setMinVal(double minVal) { this.minVal = minVal; }
    public double getMaxVal() { return maxVal; }
    public void setMaxVal(double maxVal) { this.maxVal = maxVal; }
    public double getStepVal() { return stepVal; }
    public void setStepVal(double stepVal) { this.stepVal = stepVal; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getOptionsJson() { return optionsJson; }
    public void setOptionsJson(String optionsJson) { this.optionsJson = optionsJson; }
    public int getSortOrder() { return sortOrder; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public int getGroupSortOrder() { return groupSortOrder; }
    public void setGroupSortOrder(int groupSortOrder) { this.groupSortOrder = groupSortOrder; }

    /** Never null: a null list is kept as an empty one. */
    public List<String> getExtraRooms() { return extraRooms; }
    public void setExtraRooms(List<String> extraRooms) {
        this.extraRooms = extraRooms != null ? extraRooms : new ArrayList<>();
    }
}
