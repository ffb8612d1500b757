package com.belrorio.scorecounterplus.model;

import java.io.Serializable;

/**
 * A row of the models table (a saved name); added marks a model added to the group in this visit
 * of ListModelsActivity.
 */
public class Model implements Serializable {
    private long id;
    private String name;
    private String description;
    private int counter;
    /**
     * The timestamp has a setter only.
     */
    private long timestamp;
    /**
     * Unlike the columns, added is false on each new object until ListModelsActivity sets it.
     */
    private boolean added;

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

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
