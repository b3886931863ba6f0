// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

/**
 * Maps one model class to its table. The generated <Model>$Adapter classes implement the
 * abstract members; the others have defaults for tables without caching or generated keys.
 */
public abstract class ModelAdapter<T> {

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    /**
     * INSERT with one ? per value that bindToStatement binds, in the same order.
     */
    protected abstract String getInsertStatementQuery();

    public abstract void bindToStatement(SQLiteStatement statement, T model);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public void bindToInsertValues(ContentValues contentValues, T model) {
        bindToContentValues(contentValues, model);
    }

    public abstract boolean exists(T model);

    public abstract void loadFromCursor(Cursor cursor, T model);

    /**
     * Called after an insert with the new row id; tables with an autoincrement key store it.
     */
    public void updateAutoIncrement(T model, long id) {
    }

    public boolean hasCachingId() {
        return false;
    }

    public Object getCachingId(T model) {
        return null;
    }

    public String getCachingColumnName() {
        return null;
    }

    public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
        return null;
    }

    public abstract ConditionQueryBuilder<T> getPrimaryModelWhere(T model);

    /**
     * Primary-key conditions holding "?" as value, to be filled by Select.byIds.
     */
    public abstract ConditionQueryBuilder<T> createPrimaryModelWhere();

    public abstract String getCreationQuery();

    public abstract T newInstance();
}
