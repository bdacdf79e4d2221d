/*
 * A mutable holder with no checks. Name and number stay null until set; checked starts false, and
 * report, message and source device start as empty strings.
 */
package com.calderia.MSGSend.model;

/**
 * One recipient: name, number, whether it is selected, the message sent to it and its delivery
 * report.
 */
public class ContactItem {

    private String contactName;
    private String contactNo;
    /**
     * Boxed, so setChecked(null) makes getChecked return null.
     */
    private Boolean checked = false;
    /**
     * SendSmsFragment sets "Sent.." when a message goes out, then the sent or delivered text, for
     * example "Failed: No service".
     */
    private String deliveryReport = "";
    private String message = "";
    private String fromDevice = "";

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getDeliveryReport() {
        return deliveryReport;
    }

    public void setDeliveryReport(String deliveryReport) {
        this.deliveryReport = deliveryReport;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFromDevice(String fromDevice) {
        this.fromDevice = fromDevice;
    }
}
