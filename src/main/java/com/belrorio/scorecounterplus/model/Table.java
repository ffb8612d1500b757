package com.belrorio.scorecounterplus.model;

/**
 * A table name and the columns it must have, for DBHelper.checkDbIsValid.
 */
public class Table {
    private final String name;
    private final String[] columns;

    public Table(String name, String[] columns) {
        this.name = name;
        // Keeps the caller's array itself; getColumns returns that same array.
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public String[] getColumns() {
        return columns;
    }
}
