package com.cyvelix.model;

/**
 * 附件: a file attached to a ticket comment. content_url is a web address, or a local path for a
 * reply not yet sent; token is what the upload returned and a reply sends.
 */
public class Attachment {

    /**
     * id, url and size have setters only; nothing in this class reads them back.
     */
    private String id;
    private String url;
    private String name;
    /**
     * The size is kept as text, so this class applies no unit or parsing.
     */
    private String size;
    private String content_url;
    private String token;

    public Attachment() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
