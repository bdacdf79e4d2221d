/*
 * Serializable row object for SmsLogsTable: one sent message with its contact name, number, text,
 * time and report, filled through setters by the DAO.
 */
package com.calderia.MSGSend.database;

import java.io.Serializable;

public class SmsLogs implements Serializable {
    /**
     * An id of 0 is stored as NULL on insert, which lets SQLite assign the next autoincrement id.
     */
    private int id;

    private String name;

    private String number;

    private String message;

    /**
     * Also serves as the match key for updateReport, which changes every row that shares this
     * value.
     */
    private long time;

    private String report;


    public SmsLogs() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public long getTime(){
        return time;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getMessage() {
        return message;
    }

    public String getReport() {
        return report;
    }

    @Override
    public String toString() {
        // Only name and report are wrapped in quotes, while number and message are printed bare.
        return "SmsLogs{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number=" + number +
                ", message=" + message +
                ", time=" + time +
                ", report='" + report + '\'' +
                '}';
    }
}
