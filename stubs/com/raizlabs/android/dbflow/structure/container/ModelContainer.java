// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.structure.container;

/**
 * Column values of a model of type T held by name in a data object D.
 */
public interface ModelContainer<T, D> {

    Object getValue(String columnName);

    void put(String columnName, Object value);
}
