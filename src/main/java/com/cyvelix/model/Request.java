/*
 * Holds one ticket as plain strings set field by field; only id, title, status and created_at have
 * getters, and the other values can be set but not read back through this class.
 */
package com.cyvelix.model;

/**
 * 工单: one ticket of the feedback list (title, status and creation date are shown).
 */
public class Request {

    /**
     * All ids, including the requester, assignee, organization and group ids, are strings, so
     * compare them with equals.
     */
    private String id;
    private String url;
    private String title;
    private String description;
    private String type;
    /**
     * Status is free text; code that compares it must match the exact string received, since no
     * enum or normalisation is applied.
     */
    private String status;
    private String priority;
    private String requester_id;
    private String assignee_id;
    private String organization_id;
    private String group_id;
    /**
     * Dates here and below are raw strings, so sorting or comparing them works only as text; two
     * stamps order correctly only if they share one format and time zone.
     */
    private String due_date;
    private String created_at;
    private String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRequester_id(String requester_id) {
        this.requester_id = requester_id;
    }

    public void setAssignee_id(String assignee_id) {
        this.assignee_id = assignee_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
