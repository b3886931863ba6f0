/*
 * Converts EMMethodText objects to and from SQLite rows for DBFlow, with an integer key that
 * SQLite assigns itself. The key is therefore missing from the insert statement and from
 * ContentValues; updateAutoIncrement writes the generated value into the model, and exists treats
 * an id that is not positive as not yet stored. The five text columns turn a null string into SQL
 * NULL, while type is a primitive int with no null case. Reading goes by column name, so a cursor
 * holding only some of the columns fills only those fields.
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
 * DBFlow mapping between EMMethodText getters/setters and the EMMethodText table: statement
 * binding, content values, cursor loading and primary-key lookup.
 */
public final class EMMethodText$Adapter extends ModelAdapter<EMMethodText> {

    public EMMethodText$Adapter() {
    }

    @Override
    public Class<EMMethodText> getModelClass() {
        return EMMethodText.class;
    }

    @Override
    public String getTableName() {
        return "EMMethodText";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The generated id is left out; placeholders are bound by position in bindToStatement
        // (1 methodId, 2 chapter, 3 text, 4 button, 5 url, 6 type).
        return "INSERT INTO `EMMethodText` (`METHODID`, `CHAPTER`, `TEXT`, `BUTTON`, `URL`, `TYPE`) VALUES (?, ?, ?, ?, ?, ?)";
    }

    /**
     * Positions follow the column list of getInsertStatementQuery; the id is never bound here
     * because SQLite generates it on insert.
     */
    @Override
    public void bindToStatement(SQLiteStatement statement, EMMethodText model) {
        if (model.getMethodId() != null) {
            statement.bindString(1, model.getMethodId());
        } else {
            statement.bindNull(1);
        }
        if (model.getChapter() != null) {
            statement.bindString(2, model.getChapter());
        } else {
            statement.bindNull(2);
        }
        if (model.getText() != null) {
            statement.bindString(3, model.getText());
        } else {
            statement.bindNull(3);
        }
        if (model.getButton() != null) {
            statement.bindString(4, model.getButton());
        } else {
            statement.bindNull(4);
        }
        if (model.getUrl() != null) {
            statement.bindString(5, model.getUrl());
        } else {
            statement.bindNull(5);
        }
        // type is a primitive int, so it has no null branch; it widens to long without loss for
        // bindLong.
        statement.bindLong(6, model.getType());
    }

    /**
     * The generated id is left out; updates find the row by getPrimaryModelWhere.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, EMMethodText model) {
        if (model.getMethodId() != null) {
            contentValues.put("methodId", model.getMethodId());
        } else {
            contentValues.putNull("methodId");
        }
        if (model.getChapter() != null) {
            contentValues.put("chapter", model.getChapter());
        } else {
            contentValues.putNull("chapter");
        }
        if (model.getText() != null) {
            contentValues.put("text", model.getText());
        } else {
            contentValues.putNull("text");
        }
        if (model.getButton() != null) {
            contentValues.put("button", model.getButton());
        } else {
            contentValues.putNull("button");
        }
        if (model.getUrl() != null) {
            contentValues.put("url", model.getUrl());
        } else {
            contentValues.putNull("url");
        }
        // Stored as an integer value, matching the INTEGER column of getCreationQuery.
        contentValues.put("type", model.getType());
    }

    /**
     * The && short-circuits: an id of 0 returns false without any query, while id 7 runs a select
     * for id 7 and returns whether a row came back.
     */
    @Override
    public boolean exists(EMMethodText model) {
        // A model that was never inserted still has id 0.
        return model.getId() > 0 && new Select().from(EMMethodText.class).where(getPrimaryModelWhere(model)).hasData();
    }

    /**
     * id and type are primitives, so they are read with no null check, unlike the five text
     * columns.
     */
    @Override
    public void loadFromCursor(Cursor cursor, EMMethodText model) {
        // A column absent from the cursor (index -1) leaves its field untouched.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            // Sets the key on the model, so later calls to exists and getPrimaryModelWhere address
            // this row.
            model.setId(cursor.getLong(index_id));
        }
        int index_methodId = cursor.getColumnIndex("methodId");
        if (index_methodId != -1) {
            if (cursor.isNull(index_methodId)) {
                model.setMethodId(null);
            } else {
                model.setMethodId(cursor.getString(index_methodId));
            }
        }
        int index_chapter = cursor.getColumnIndex("chapter");
        if (index_chapter != -1) {
            if (cursor.isNull(index_chapter)) {
                model.setChapter(null);
            } else {
                model.setChapter(cursor.getString(index_chapter));
            }
        }
        int index_text = cursor.getColumnIndex("text");
        if (index_text != -1) {
            if (cursor.isNull(index_text)) {
                model.setText(null);
            } else {
                model.setText(cursor.getString(index_text));
            }
        }
        int index_button = cursor.getColumnIndex("button");
        if (index_button != -1) {
            if (cursor.isNull(index_button)) {
                model.setButton(null);
            } else {
                model.setButton(cursor.getString(index_button));
            }
        }
        int index_url = cursor.getColumnIndex("url");
        if (index_url != -1) {
            if (cursor.isNull(index_url)) {
                model.setUrl(null);
            } else {
                model.setUrl(cursor.getString(index_url));
            }
        }
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1) {
            // getInt matches the int field; the column is declared INTEGER.
            model.setType(cursor.getInt(index_type));
        }
    }

    /**
     * Stores the id SQLite generated for the row; without it the model would keep id 0, exists
     * would keep returning false and getPrimaryModelWhere would match id 0.
     */
    @Override
    public void updateAutoIncrement(EMMethodText model, long id) {
        model.setId(id);
    }

    @Override
    public ConditionQueryBuilder<EMMethodText> getPrimaryModelWhere(EMMethodText model) {
        // Matches on the generated id only, so two rows with the same methodId and chapter stay
        // separate rows.
        return new ConditionQueryBuilder<EMMethodText>(EMMethodText.class, Condition.column("id").is(model.getId()));
    }

    @Override
    public ConditionQueryBuilder<EMMethodText> createPrimaryModelWhere() {
        // Same id condition with "?" in place of a concrete id, so it belongs to no one model.
        return new ConditionQueryBuilder<EMMethodText>(EMMethodText.class, Condition.column("id").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // id is generated by SQLite; IF NOT EXISTS makes repeated creation a no-op.
        return "CREATE TABLE IF NOT EXISTS `EMMethodText`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `methodId` TEXT, `chapter` TEXT, `text` TEXT, `button` TEXT, `url` TEXT, `type` INTEGER);";
    }

    /**
     * Returns a model with id 0 and type 0 and all text fields null, which exists reports as not
     * stored.
     */
    @Override
    public final EMMethodText newInstance() {
        return new EMMethodText();
    }
}
