// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The table, WHERE and ORDER BY part of a Select or Delete, and the calls that run it. Rows are
 * read through the model's adapter.
 */
public class From<T> {

    private final ModelAdapter<T> adapter;

    private final boolean delete;

    private ConditionQueryBuilder<T> where;

    private OrderBy orderBy;

    From(Class<T> table, boolean delete) {
        this.adapter = FlowManager.getModelAdapter(table);
        this.delete = delete;
        this.where = new ConditionQueryBuilder<>(table);
    }

    public From<T> where(Condition... conditions) {
        where.putConditions(conditions);
        return this;
    }

    /**
     * Uses the given builder as the WHERE clause, replacing the conditions set so far.
     */
    public From<T> where(ConditionQueryBuilder<T> conditionQueryBuilder) {
        where = conditionQueryBuilder;
        return this;
    }

    public From<T> and(Condition condition) {
        where.putConditions(condition);
        return this;
    }

    public From<T> orderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Matches the rows whose primary key columns have the given values, in key order; like
     * where(ConditionQueryBuilder) it replaces the conditions set so far.
     */
    public From<T> byIds(Object... ids) {
        where = adapter.createPrimaryModelWhere().replaceEmptyParams(ids);
        return this;
    }

    public List<T> queryList() {
        List<T> list = new ArrayList<>();
        Cursor cursor = query(null);
        try {
            while (cursor.moveToNext()) {
                list.add(load(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first row, or null when none matches.
     */
    public T querySingle() {
        Cursor cursor = query("1");
        try {
            return cursor.moveToFirst() ? load(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean hasData() {
        Cursor cursor = query("1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the statement without returning rows: a Delete removes the matching rows.
     */
    public void queryClose() {
        SQLiteDatabase db = FlowManager.getDatabase();
        if (delete) {
            db.delete(adapter.getTableName(), where.getQuery(), where.getArgs());
        } else {
            query(null).close();
        }
    }

    private Cursor query(String limit) {
        String order = orderBy == null ? null : orderBy.getQuery();
        return FlowManager.getDatabase().query(adapter.getTableName(), null, where.getQuery(),
                where.getArgs(), null, null, order, limit);
    }

    private T load(Cursor cursor) {
        T model = adapter.newInstance();
        adapter.loadFromCursor(cursor, model);
        return model;
    }
}
