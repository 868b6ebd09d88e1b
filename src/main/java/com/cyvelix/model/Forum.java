/*
 * Holds one help-center forum as plain strings filled by setters; only id and title have getters,
 * so the other values can be stored here but not read back through this class.
 */
package com.cyvelix.model;

/**
 * 文档分区: a help-center forum (section) inside a category.
 */
public class Forum {

    private String id;
    private String url;
    /**
     * Kept as the text received and not checked against any Category id.
     */
    private String category_id;
    private String title;
    private String content;
    private String role_view;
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

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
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

    public void setRole_view(String role_view) {
        this.role_view = role_view;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
