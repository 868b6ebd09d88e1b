/*
 * Holds one help-center category as plain strings, set one by one from parsed data; only id and
 * title have getters, so they are the only values other code can read back.
 */
package com.cyvelix.model;

/**
 * 帮助中心分类: a help-center category.
 */
public class Category {

    private String id;
    private String url;
    private String title;
    private String content;
    /**
     * Kept as text like the other fields, so any numeric use must parse it first.
     */
    private String display_limit;
    private String sort;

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

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisplay_limit(String display_limit) {
        this.display_limit = display_limit;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
