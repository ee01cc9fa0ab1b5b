/*
 * Serializable record of one alarm history entry, filled either all at once by the seven-argument
 * constructor or left empty by the no-argument one, and read only through getters. An empty
 * instance has null strings and a false flag, which AlarmHistoryAdapter shows as "-" times and a
 * resolved row.
 */
package com.example.aplicatie;

import java.io.Serializable;

/** @noinspection ALL*/
public class AlarmLog implements Serializable {
    /**
     * Times are kept as the raw strings received; conversion to local time happens only when
     * displayed.
     */
    private String id, name, room, value, start_time, end_time;
    private boolean is_active;

    public AlarmLog() {}

    public AlarmLog(String id, String name, String room, String value, String start_time, String end_time, boolean is_active) {
        this.id = id;
        this.name = name;
        this.room = room;
        this.value = value;
        this.start_time = start_time;
        this.end_time = end_time;
        this.is_active = is_active;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getRoom() { return room; }
    public String getValue() { return value; }
    public String getStartTime() { return start_time; }
    public String getEndTime() { return end_time; }
    public boolean isActive() { return is_active; }
}
