/*
 * Converts EMStatistic objects to and from a one-column SQLite table for DBFlow. The string id is
 * both the only stored value and the primary key, so the insert statement, ContentValues, cursor
 * loading and both where-builders all deal with that single field. A null id is written as SQL
 * NULL. The upper-case column name in the insert matches the lower-case column because SQLite
 * column names are case-insensitive.
 */
package com.mirera.emindex.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * DBFlow mapping between EMStatistic getters/setters and the EMStatistic table: statement binding,
 * content values, cursor loading and primary-key lookup.
 */
public final class EMStatistic$Adapter extends ModelAdapter<EMStatistic> {

    public EMStatistic$Adapter() {
    }

    @Override
    public Class<EMStatistic> getModelClass() {
        return EMStatistic.class;
    }

    @Override
    public String getTableName() {
        return "EMStatistic";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The only column is the method id, bound as placeholder 1.
        return "INSERT INTO `EMStatistic` (`ID`) VALUES (?)";
    }

    /**
     * Binds the id or SQL NULL at position 1, the only placeholder of getInsertStatementQuery.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, EMStatistic model) {
        if (model.getId() != null) {
            statement.bindString(1, model.getId());
        } else {
            statement.bindNull(1);
        }
    }

    /**
     * The lower-case key matches the column of getCreationQuery; since id is also the key, an
     * update can only rewrite the same value.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, EMStatistic model) {
        if (model.getId() != null) {
            contentValues.put("id", model.getId());
        } else {
            contentValues.putNull("id");
        }
    }

    /**
     * Returns whether a row with this model's id is already stored, which is the whole content of
     * a row here.
     */
    @Override
    public boolean exists(EMStatistic model) {
        return new Select().from(EMStatistic.class).where(getPrimaryModelWhere(model)).hasData();
    }

    /**
     * A NULL id in the cursor sets the field to null; the model passed in is filled in place.
     */
    @Override
    public void loadFromCursor(Cursor cursor, EMStatistic model) {
        // A column absent from the cursor (index -1) leaves its field untouched.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            if (cursor.isNull(index_id)) {
                model.setId(null);
            } else {
                model.setId(cursor.getString(index_id));
            }
        }
    }

    @Override
    public ConditionQueryBuilder<EMStatistic> getPrimaryModelWhere(EMStatistic model) {
        // Matches the single row whose id equals this model's id.
        return new ConditionQueryBuilder<EMStatistic>(EMStatistic.class, Condition.column("id").is(model.getId()));
    }

    @Override
    public ConditionQueryBuilder<EMStatistic> createPrimaryModelWhere() {
        // Same id condition with "?" in place of a concrete id, so it belongs to no one model.
        return new ConditionQueryBuilder<EMStatistic>(EMStatistic.class, Condition.column("id").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // id is the TEXT primary key; IF NOT EXISTS makes repeated creation a no-op.
        return "CREATE TABLE IF NOT EXISTS `EMStatistic`(`id` TEXT, PRIMARY KEY(`id`));";
    }

    /**
     * Returns an EMStatistic whose id is null until set or loaded.
     */
    @Override
    public final EMStatistic newInstance() {
        return new EMStatistic();
    }
}
