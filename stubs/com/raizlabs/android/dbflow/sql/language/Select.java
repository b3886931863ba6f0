// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.sql.language;

/**
 * SELECT * ; from() starts the chain that runs the query.
 */
public class Select {

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
