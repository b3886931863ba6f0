/*
 * Converts EMInsurer objects to and from rows of a two-column SQLite table for DBFlow. Inserts
 * bind values by position into a prepared statement, updates go through ContentValues keyed by
 * lower-case column names, and loadFromCursor reads values back by column name. The text id is the
 * primary key, so exists and both where-builders filter on the id column alone. On every write
 * path a null string is stored as SQL NULL, not as an empty string. SQLite column names are
 * case-insensitive, so the upper-case names in the insert match the lower-case columns of the
 * table.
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
 * DBFlow mapping between EMInsurer getters/setters and the EMInsurer table: statement binding,
 * content values, cursor loading and primary-key lookup.
 */
public final class EMInsurer$Adapter extends ModelAdapter<EMInsurer> {

    public EMInsurer$Adapter() {
    }

    @Override
    public Class<EMInsurer> getModelClass() {
        return EMInsurer.class;
    }

    @Override
    public String getTableName() {
        return "EMInsurer";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Placeholders are bound by position in bindToStatement (1 id, 2 title).
        return "INSERT INTO `EMInsurer` (`ID`, `TITLE`) VALUES (?, ?)";
    }

    /**
     * Positions must match the column order of getInsertStatementQuery; swapping them would store
     * the title as the key.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, EMInsurer model) {
        if (model.getId() != null) {
            statement.bindString(1, model.getId());
        } else {
            statement.bindNull(1);
        }
        if (model.getTitle() != null) {
            statement.bindString(2, model.getTitle());
        } else {
            statement.bindNull(2);
        }
    }

    /**
     * Keys are the lower-case column names from getCreationQuery; putNull writes an explicit NULL
     * so an update clears the column instead of leaving the old value.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, EMInsurer model) {
        if (model.getId() != null) {
            contentValues.put("id", model.getId());
        } else {
            contentValues.putNull("id");
        }
        if (model.getTitle() != null) {
            contentValues.put("title", model.getTitle());
        } else {
            contentValues.putNull("title");
        }
    }

    /**
     * Runs a select limited to this model's id and returns whether any row came back; the title
     * plays no part in the check.
     */
    @Override
    public boolean exists(EMInsurer model) {
        return new Select().from(EMInsurer.class).where(getPrimaryModelWhere(model)).hasData();
    }

    /**
     * Fills the model passed in rather than creating one, and a NULL in the cursor sets the field
     * to null.
     */
    @Override
    public void loadFromCursor(Cursor cursor, EMInsurer model) {
        // A column absent from the cursor (index -1) leaves its field untouched.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            if (cursor.isNull(index_id)) {
                model.setId(null);
            } else {
                model.setId(cursor.getString(index_id));
            }
        }
        int index_title = cursor.getColumnIndex("title");
        if (index_title != -1) {
            if (cursor.isNull(index_title)) {
                model.setTitle(null);
            } else {
                model.setTitle(cursor.getString(index_title));
            }
        }
    }

    @Override
    public ConditionQueryBuilder<EMInsurer> getPrimaryModelWhere(EMInsurer model) {
        // Matches the row whose id equals this model's id; exists and DBFlow updates and deletes
        // locate the row through this condition.
        return new ConditionQueryBuilder<EMInsurer>(EMInsurer.class, Condition.column("id").is(model.getId()));
    }

    @Override
    public ConditionQueryBuilder<EMInsurer> createPrimaryModelWhere() {
        // Same id condition as getPrimaryModelWhere, but with "?" in place of a concrete id, so it
        // belongs to no one model.
        return new ConditionQueryBuilder<EMInsurer>(EMInsurer.class, Condition.column("id").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // id is the TEXT primary key; IF NOT EXISTS makes repeated creation a no-op.
        return "CREATE TABLE IF NOT EXISTS `EMInsurer`(`id` TEXT, `title` TEXT, PRIMARY KEY(`id`));";
    }

    /**
     * Returns an EMInsurer whose id and title are both null until set.
     */
    @Override
    public final EMInsurer newInstance() {
        return new EMInsurer();
    }
}
