/*
 * Plain data holder for one group, filled and read through setters and getters. Serializable lets
 * a Group travel in an Intent or Bundle extra, and also lets it be serialized as the group field
 * of a Template. noTemplates has a setter and no getter.
 */
package com.belrorio.scorecounterplus.model;

import java.io.Serializable;

/**
 * A row of the groups table; position is the row it is shown on and noTemplates its template
 * count, both set by ListGroupsAdapter.
 */
public class Group implements Serializable {
    /**
     * AppTest.groupIntent sends this id as EXTRA_SELECTED_GROUP_ID.
     */
    private long id;
    private String name;
    private int incrementValue;
    private String description;
    /**
     * Sent with the name as EXTRA_SELECTED_GROUP_COLOR to the templates screen.
     */
    private String color;
    private long index;
    private String icon;
    /**
     * Display position, distinct from the stored index.
     */
    private int position;
    private int noTemplates;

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

    public int getIncrementValue() {
        return incrementValue;
    }

    public void setIncrementValue(int incrementValue) {
        this.incrementValue = incrementValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNoTemplates(int noTemplates) {
        this.noTemplates = noTemplates;
    }
}
