package com.cyvelix.model;

/**
 * 工单属性: one attribute of a ticket as OrderAttributeActivity lists it, a name and its value
 * (JSON keys "name", "value").
 */
public class UserField {

    private String name;
    /**
     * Both name and value stay null when the array element is not a JSON object.
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
