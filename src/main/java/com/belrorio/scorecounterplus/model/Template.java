/*
 * Data holder for one template together with the Group it belongs to. The class is Serializable so
 * that TemplatePreviewActivity can read it back with getSerializable. Its group field is
 * serialized with it, which only works because Group is Serializable too. completed and locked are
 * held as ints, not booleans. The setters store their arguments as given: no check keeps value
 * between minValue and maxValue, or ties startValue to either bound. position has a setter and no
 * getter.
 */
package com.belrorio.scorecounterplus.model;

import java.io.Serializable;

/**
 * A row of the templates table with its Group; position is the row it is shown on and selected its
 * mark in the selection mode of ListTemplatesActivity.
 */
public class Template implements Serializable {
    private long id;
    private String name;
    private String description;
    private String color;
    /**
     * Int flag; the getter returns the raw int.
     */
    private int completed;
    private int locked;
    private int minValue;
    /**
     * Not compared with minValue or with value by any setter here.
     */
    private int maxValue;
    private int incrementValue;
    /**
     * Shown as text by TemplatePreviewActivity and compared by ThemeHelper with the group's
     * highest value to pick the row colour.
     */
    private int value;
    private int startValue;
    /**
     * Passed to DateHelper.getDateTime for the preview's date text.
     */
    private long timestamp;
    private long index;
    private String icon;
    /**
     * Holds a reference to the group rather than its id alone, so the group's fields are reachable
     * from a template.
     */
    private Group group;
    private int position;
    /**
     * Only toggled through the setter; it is not reset by any other member.
     */
    private boolean selected;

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

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getIncrementValue() {
        return incrementValue;
    }

    public void setIncrementValue(int incrementValue) {
        this.incrementValue = incrementValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Stored as is, even outside minValue to maxValue.
        this.value = value;
    }

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
