/*
 * Immutable name/value pair handed to DatabaseHelper.updateSetting, which replaces any earlier
 * value under that name.
 */
package com.meldania.www.readdocument;

/**
 * A name/value row of the setting table.
 */
public class Setting {
    private String name;
    private String value;

    public Setting(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
