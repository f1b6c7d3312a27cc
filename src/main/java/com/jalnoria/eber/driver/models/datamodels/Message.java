package com.jalnoria.eber.driver.models.datamodels;

/**
 * One chat message as stored in the Firebase database: a public no-arg constructor and bean
 * getters/setters, so the database maps the children id, message, time, type and is_read.
 */
public class Message {

    private String id;
    private String message;
    private String time;
    private int type;
    private boolean is_read;

    public Message() {
    }

    public Message(String id, String message, String time, int type, boolean is_read) {
        this.id = id;
        this.message = message;
        this.time = time;
        this.type = type;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
