/*
 * Operations on stored SMS logs: a full read and three filtered reads returned as RxJava
 * Observables, plus a synchronous bulk insert, a report update and a delete-all.
 */
package com.calderia.MSGSend.database;

import io.reactivex.Observable;

import java.util.List;

public interface SmsLogsDao {

    Observable<List<SmsLogs>> getAll();
    Observable<List<SmsLogs>> getLogsByName(String name);
    Observable<List<SmsLogs>> getLogsByNumber(String number);
    Observable<List<SmsLogs>> getLogsByReport(String report);
    void deleteAll();

    void insertAll(List<SmsLogs> sms);

    void updateReport(String report, long time);

}
