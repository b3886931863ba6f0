// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.sql.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions on table T joined by AND, turned into a WHERE clause with ? placeholders and its
 * selection arguments.
 */
public class ConditionQueryBuilder<T> {

    private final List<Condition> conditions = new ArrayList<>();

    /**
     * The table class only types the builder; the table name comes from the query using it.
     */
    public ConditionQueryBuilder(Class<T> table, Condition... conditions) {
        putConditions(conditions);
    }

    public ConditionQueryBuilder<T> putConditions(Condition... conditions) {
        this.conditions.addAll(Arrays.asList(conditions));
        return this;
    }

    /**
     * Gives the conditions whose value is the placeholder "?" the given values, in order.
     */
    public ConditionQueryBuilder<T> replaceEmptyParams(Object... values) {
        int next = 0;
        for (Condition condition : conditions) {
            if ("?".equals(condition.value) && next < values.length) {
                condition.value = values[next++];
            }
        }
        return this;
    }

    /**
     * The clause without "WHERE", or null when there are no conditions.
     */
    public String getQuery() {
        return conditions.isEmpty() ? null : build(new ArrayList<String>());
    }

    /**
     * The selection arguments for getQuery(), in placeholder order.
     */
    public String[] getArgs() {
        List<String> args = new ArrayList<>();
        build(args);
        return args.toArray(new String[0]);
    }

    private String build(List<String> args) {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i > 0 ? " AND " : "");
            conditions.get(i).appendTo(sql, args);
        }
        return sql.toString();
    }
}
