/*
 * Database name and schema version constants kept in one place.
 */
package com.mirera.emindex.database;

public class EMIndexDatabase {

    public static final int VERSION = 1;
    public static final String NAME = "emindex";

}
