/*
 * A plain data holder with five string fields, each with a getter and a setter that store and
 * return the value unchanged, with no validation or conversion.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.database;

/**
 * One saved reading, a row of DataBaseHelper.TABLE_NAME, as InsertTask reads it and DiarioAdapter
 * shows it.
 */
public class AdapterListItemClass {
    /**
     * Every field is null until its setter runs, and the setters accept null or any text, so id
     * and value stay strings here and are never parsed.
     */
    private String id;
    private String time;
    private String name;
    private String description;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
