/*
 * Holds one help-center post as strings and flags filled by setters; only id, title and content
 * have getters, so those are the values other code can read back.
 */
package com.cyvelix.model;

/**
 * 文档: a help-center post (article); content is its HTML body.
 */
public class Post {

    /**
     * Ids are strings, so comparing two posts' ids needs equals, not ==.
     */
    private String id;
    private String url;
    private String forum_id;
    private String title;
    private String content;
    private String author_id;
    /**
     * The flags are primitive booleans, so any not set stay false; nothing here tells an unset
     * flag from a false one.
     */
    private boolean disable_comments;
    private boolean is_home;
    private boolean is_highlight;
    private boolean is_top;
    private boolean is_draft;
    /**
     * Timestamps are kept as the text received, with no parsing or time-zone handling.
     */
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

    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setDisable_comments(boolean disable_comments) {
        this.disable_comments = disable_comments;
    }

    public void setIs_home(boolean is_home) {
        this.is_home = is_home;
    }

    public void setIs_highlight(boolean is_highlight) {
        this.is_highlight = is_highlight;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    public void setIs_draft(boolean is_draft) {
        this.is_draft = is_draft;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
