// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.structure.container;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

/**
 * Like ModelAdapter, but reading and writing a ModelContainer instead of the model.
 */
public abstract class ModelContainerAdapter<T> {

    public abstract Class<?> getClassForColumn(String columnName);

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract void bindToStatement(SQLiteStatement statement, ModelContainer<T, ?> modelContainer);

    public abstract void bindToContentValues(ContentValues contentValues, ModelContainer<T, ?> modelContainer);

    public abstract void bindToInsertValues(ContentValues contentValues, ModelContainer<T, ?> modelContainer);

    public abstract boolean exists(ModelContainer<T, ?> modelContainer);

    public abstract ConditionQueryBuilder<T> getPrimaryModelWhere(ModelContainer<T, ?> modelContainer);

    public abstract T toModel(ModelContainer<T, ?> modelContainer);

    public abstract void loadFromCursor(Cursor cursor, ModelContainer<T, ?> modelContainer);

    public abstract boolean hasCachingId();

    public abstract Object getCachingId(ModelContainer<T, ?> modelContainer);
}
