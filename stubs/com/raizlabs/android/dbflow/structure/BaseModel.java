// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

/**
 * A table row; its columns are mapped by the model's $Adapter.
 */
public abstract class BaseModel {

    /**
     * Updates the row when the adapter finds it by primary key, otherwise inserts it.
     */
    @SuppressWarnings("unchecked")
    public void save() {
        ModelAdapter<BaseModel> adapter = (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
        SQLiteDatabase db = FlowManager.getDatabase();
        if (adapter.exists(this)) {
            ContentValues values = new ContentValues();
            adapter.bindToContentValues(values, this);
            ConditionQueryBuilder<BaseModel> where = adapter.getPrimaryModelWhere(this);
            db.update(adapter.getTableName(), values, where.getQuery(), where.getArgs());
        } else {
            SQLiteStatement statement = db.compileStatement(adapter.getInsertStatementQuery());
            try {
                adapter.bindToStatement(statement, this);
                adapter.updateAutoIncrement(this, statement.executeInsert());
            } finally {
                statement.close();
            }
        }
    }
}
