/*
 * A message held as five strings set once in the constructor. MessageAdapter shows subject, date
 * and message text as received, so the date keeps whatever format the source used. id and status
 * are carried along for callers.
 */
package com.valtatec.duterte.models;

public class Message {
    private String id;
    private String subject;
    private String message;
    private String date;
    private String status;

    public Message(String id, String subject, String message, String date, String status) {
        this.id = id;
        this.subject = subject;
        this.message = message;
        this.date = date;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
