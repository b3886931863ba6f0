// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.sql.language;

/**
 * DELETE; from(table).queryClose() deletes the matching rows (all rows without a where).
 */
public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, true);
    }
}
