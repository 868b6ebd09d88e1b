package com.zaldarix.model;

/**
 * A chat agent; an id of 0 or less means no agent.
 */
public class Agent {
    /**
     * MessageService treats an id above 0 as an assigned agent and anything else as none.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
