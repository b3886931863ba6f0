// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.sql.language;

/**
 * ORDER BY one or more columns.
 */
public class OrderBy {

    private final String[] columns;

    private String direction = "";

    private OrderBy(String[] columns) {
        this.columns = columns;
    }

    public static OrderBy columns(String... columns) {
        return new OrderBy(columns);
    }

    public OrderBy ascending() {
        direction = " ASC";
        return this;
    }

    /**
     * The terms after "ORDER BY".
     */
    String getQuery() {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append('`').append(columns[i]).append('`').append(direction);
        }
        return sql.toString();
    }
}
