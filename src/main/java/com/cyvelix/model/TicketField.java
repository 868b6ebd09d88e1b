package com.cyvelix.model;

/**
 * 工单自定义字段: one custom ticket field (JSON keys "id", "name", "title", "type"). The host uses
 * name (e.g. "field_12") when it builds the custom_fields it sends with a new ticket.
 */
public class TicketField {

    private String id;
    /**
     * Null when the JSON lacks "name" or when the array element was not an object.
     */
    private String name;
    private String title;
    /**
     * Raw string from JSON; no set of allowed values is checked here.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
