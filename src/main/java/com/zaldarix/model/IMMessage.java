/*
 * Holds the state of one chat message, set through plain setters. ChatAdapter reads messageType to
 * pick the row kind, com to pick the side, created for date rows, upload for images and file
 * names, and sendStatus for the progress and failure views.
 */
package com.zaldarix.model;

/**
 * One chat message. value is the client's tag ("v"), com is true for the agent side, sendStatus
 * is 0 when sent (every message built from the server), 1 while sending, -1 when failed.
 */
public class IMMessage {
    private int id;
    private String type;
    private String message;
    private String value;
    /**
     * This may be null; the adapter then skips the image load and shows the message text as the
     * file name.
     */
    private Upload upload;
    /**
     * A null value is shown as a text row by the adapter.
     */
    private MessageType messageType;
    private boolean com;
    /**
     * Seconds; the adapter multiplies by 1000 before formatting.
     */
    private long created;
    /**
     * This defaults to 0, meaning sent, until it is set otherwise.
     */
    private int sendStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Upload getUpload() {
        return upload;
    }

    public void setUpload(Upload upload) {
        this.upload = upload;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public boolean isCom() {
        return com;
    }

    public void setCom(boolean com) {
        this.com = com;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }
}
