/*
 * Column and table name constants for EMMethod, spelled as the adapter and container use them.
 */
package com.mirera.emindex.database.models;

public final class EMMethod$Table {

    public final static String ID = "id";

    public final static String TITLE = "title";

    public final static String TYPE = "type";

    public final static String TABLE_NAME = "EMMethod";
}
