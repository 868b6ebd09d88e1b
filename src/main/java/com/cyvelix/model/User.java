/*
 * Holds the logged-in user as strings plus an overdue flag, all filled by setters; only name and
 * jwtToken can be read back.
 */
package com.cyvelix.model;

/**
 * The logged-in end user as the SDKInterface.getUser login returns it; jwtToken goes into the
 * Basic auth string.
 */
public class User {

    private String id;
    private String email;
    private String name;
    private String photo;
    private String status;
    /**
     * Stored as given with no check; null until setJwtToken runs.
     */
    private String jwtToken;
    /**
     * Defaults to false until setIsJWTOverdue runs; this class offers no getter for it.
     */
    private boolean isJWTOverdue;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public void setIsJWTOverdue(boolean isJWTOverdue) {
        this.isJWTOverdue = isJWTOverdue;
    }
}
