// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.List;

/**
 * One WHERE term on a column. Values always become selection arguments, never SQL text.
 */
public class Condition {

    final String column;

    Object value;

    Condition(String column) {
        this.column = column;
    }

    public static Condition column(String columnName) {
        return new Condition(columnName);
    }

    public Condition is(Object value) {
        this.value = value;
        return this;
    }

    public Condition eq(Object value) {
        return is(value);
    }

    public In in(Object firstValue) {
        return new In(column, firstValue);
    }

    /**
     * Appends "`column` = ?" (or IS NULL for a null value) and adds the value to args.
     */
    void appendTo(StringBuilder sql, List<String> args) {
        sql.append('`').append(column).append('`');
        if (value == null) {
            sql.append(" IS NULL");
        } else {
            sql.append(" = ?");
            args.add(toArg(value));
        }
    }

    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /**
     * "`column` IN (?, ?, ...)"; and() adds one more value.
     */
    public static class In extends Condition {

        private final List<Object> values = new ArrayList<>();

        In(String column, Object firstValue) {
            super(column);
            values.add(firstValue);
        }

        public In and(Object value) {
            values.add(value);
            return this;
        }

        @Override
        void appendTo(StringBuilder sql, List<String> args) {
            sql.append('`').append(column).append("` IN (");
            for (int i = 0; i < values.size(); i++) {
                Object v = values.get(i);
                sql.append(i > 0 ? ", " : "");
                if (v == null) {
                    sql.append("NULL");
                } else {
                    sql.append('?');
                    args.add(toArg(v));
                }
            }
            sql.append(')');
        }
    }
}
