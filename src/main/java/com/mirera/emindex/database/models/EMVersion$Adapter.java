/*
 * Converts EMVersion objects to and from a three-column SQLite table for DBFlow. name is the text
 * primary key, so exists and both where-builders filter on name alone, and storing a model whose
 * name is already present addresses that existing row. version is a primitive double kept in a
 * REAL column and bound with no null case, while name and language turn null into SQL NULL.
 * Inserts bind by position, updates use ContentValues with lower-case keys, and loadFromCursor
 * reads by column name. Upper-case names in the insert match the lower-case columns because SQLite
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
 * DBFlow mapping between EMVersion getters/setters and the EMVersion table: statement binding,
 * content values, cursor loading and primary-key lookup.
 */
public final class EMVersion$Adapter extends ModelAdapter<EMVersion> {

    public EMVersion$Adapter() {
    }

    @Override
    public Class<EMVersion> getModelClass() {
        return EMVersion.class;
    }

    @Override
    public String getTableName() {
        return "EMVersion";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Placeholders are bound by position in bindToStatement (1 name, 2 version, 3 language).
        return "INSERT INTO `EMVersion` (`NAME`, `VERSION`, `LANGUAGE`) VALUES (?, ?, ?)";
    }

    /**
     * Positions follow the column list of getInsertStatementQuery: 1 name, 2 version, 3 language.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, EMVersion model) {
        if (model.getName() != null) {
            statement.bindString(1, model.getName());
        } else {
            statement.bindNull(1);
        }
        // version is a primitive double, so it is always bound as a number; an unset model writes
        // 0.0.
        statement.bindDouble(2, model.getVersion());
        if (model.getLanguage() != null) {
            statement.bindString(3, model.getLanguage());
        } else {
            statement.bindNull(3);
        }
    }

    /**
     * Keys are the lower-case column names of getCreationQuery; putNull writes an explicit NULL so
     * an update clears the column.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, EMVersion model) {
        if (model.getName() != null) {
            contentValues.put("name", model.getName());
        } else {
            contentValues.putNull("name");
        }
        // Stored as a Double value, matching the REAL column.
        contentValues.put("version", model.getVersion());
        if (model.getLanguage() != null) {
            contentValues.put("language", model.getLanguage());
        } else {
            contentValues.putNull("language");
        }
    }

    /**
     * Returns whether a row with this model's name exists; version and language are not compared.
     */
    @Override
    public boolean exists(EMVersion model) {
        return new Select().from(EMVersion.class).where(getPrimaryModelWhere(model)).hasData();
    }

    /**
     * Fills the model passed in; NULL text columns set their fields to null.
     */
    @Override
    public void loadFromCursor(Cursor cursor, EMVersion model) {
        // A column absent from the cursor (index -1) leaves its field untouched.
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1) {
            if (cursor.isNull(index_name)) {
                model.setName(null);
            } else {
                model.setName(cursor.getString(index_name));
            }
        }
        int index_version = cursor.getColumnIndex("version");
        if (index_version != -1) {
            // Read with no null check, since the field is a primitive double.
            model.setVersion(cursor.getDouble(index_version));
        }
        int index_language = cursor.getColumnIndex("language");
        if (index_language != -1) {
            if (cursor.isNull(index_language)) {
                model.setLanguage(null);
            } else {
                model.setLanguage(cursor.getString(index_language));
            }
        }
    }

    @Override
    public ConditionQueryBuilder<EMVersion> getPrimaryModelWhere(EMVersion model) {
        // Matches on name only, so there is one stored version and language per name.
        return new ConditionQueryBuilder<EMVersion>(EMVersion.class, Condition.column("name").is(model.getName()));
    }

    @Override
    public ConditionQueryBuilder<EMVersion> createPrimaryModelWhere() {
        // Same name condition with "?" in place of a concrete name, so it belongs to no one model.
        return new ConditionQueryBuilder<EMVersion>(EMVersion.class, Condition.column("name").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // name is the TEXT primary key; IF NOT EXISTS makes repeated creation a no-op.
        return "CREATE TABLE IF NOT EXISTS `EMVersion`(`name` TEXT, `version` REAL, `language` TEXT, PRIMARY KEY(`name`));";
    }

    /**
     * Returns an EMVersion with null name and language and version 0.0 until set or loaded.
     */
    @Override
    public final EMVersion newInstance() {
        return new EMVersion();
    }
}
