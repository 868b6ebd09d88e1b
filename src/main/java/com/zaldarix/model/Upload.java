package com.zaldarix.model;

/**
 * A file attached to a chat message; type is the file extension ("amr" = voice).
 */
public class Upload {
    /**
     * For a received upload that is not an image, this name becomes the message text.
     */
    private String name;
    private String type;
    private String url;
    /**
     * The token sent as "upload_token". It is written to the local row by tag after sending.
     */
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
