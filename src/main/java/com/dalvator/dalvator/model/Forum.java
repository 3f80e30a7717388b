/*
 * Plain bean for one forum section, its numeric id and display name, filled from the server's JSON
 * through the setters.
 */
package com.dalvator.dalvator.model;

/**
 * One forum section, shown as one tab.
 */
public class Forum {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
