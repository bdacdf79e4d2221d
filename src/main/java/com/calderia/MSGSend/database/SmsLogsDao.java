package com.calderia.MSGSend.database;

import a.a.f_2;

import java.util.List;

public interface SmsLogsDao {

    /**
     * Each search method matches with LIKE, so callers supply their own % or _ wildcards.
     */
    f_2<List<SmsLogs>> getAll();
    f_2<List<SmsLogs>> getLogsByName(String name);
    f_2<List<SmsLogs>> getLogsByNumber(String number);
    f_2<List<SmsLogs>> getLogsByReport(String report);
    void deleteAll();

    void insertAll(List<SmsLogs> sms);

    void updateReport(String report, long time);

}
