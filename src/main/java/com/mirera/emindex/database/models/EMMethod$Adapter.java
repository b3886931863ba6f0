/*
 * Maps EMMethod objects to and from the EMMethod SQLite table for DBFlow. It binds id, title and
 * type into an insert statement or ContentValues, reads them back from a cursor, and builds the
 * where clause on id that existence checks use. id is the primary key and also the cache key, so
 * two models with the same id address the same row and cache entry. Null strings are bound as SQL
 * NULL, while type is a primitive and is always bound as a number.
 */
package com.mirera.emindex.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class EMMethod$Adapter extends ModelAdapter<EMMethod> {

    public EMMethod$Adapter() {
    }

    @Override
    public Class<EMMethod> getModelClass() {
        return EMMethod.class;
    }

    @Override
    public String getTableName() {
        return "EMMethod";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Placeholder positions 1, 2 and 3 must match the bind indexes in bindToStatement. SQLite
        // column names are case-insensitive, so the uppercase names reach the lowercase columns.
        return "INSERT INTO `EMMethod` (`ID`, `TITLE`, `TYPE`) VALUES (?, ?, ?)";
    }

    @Override
    public void bindToStatement(SQLiteStatement statement, EMMethod model) {
        // A null string is bound with bindNull, since bindString rejects null.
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
        statement.bindLong(3, model.getType());
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, EMMethod model) {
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
        contentValues.put("type", model.getType());
    }

    /**
     * Same mapping as bindToContentValues, keyed by the lowercase column names.
     */
    @Override
    public void bindToInsertValues(ContentValues contentValues, EMMethod model) {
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
        contentValues.put("type", model.getType());
    }

    @Override
    public boolean exists(EMMethod model) {
        // Runs a SELECT filtered on the model's id and returns true when at least one row comes
        // back.
        return new Select().from(EMMethod.class).where(getPrimaryModelWhere(model)).hasData();
    }

    @Override
    public void loadFromCursor(Cursor cursor, EMMethod model) {
        // A column absent from the cursor has index -1 and leaves the model field unchanged, so a
        // query that selects only some columns fills just those fields.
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
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1) {
            // There is no isNull branch here because type is a primitive int.
            model.setType(cursor.getInt(index_type));
        }
    }

    @Override
    public boolean hasCachingId() {
        // Turns on caching by id. The three methods below tell the cache where to read that key
        // from a model or a cursor row.
        return true;
    }

    @Override
    public Object getCachingId(EMMethod model) {
        return model.getId();
    }

    @Override
    public String getCachingColumnName() {
        return "id";
    }

    @Override
    public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
        return cursor.getString(index);
    }

    @Override
    public ConditionQueryBuilder<EMMethod> getPrimaryModelWhere(EMMethod model) {
        return new ConditionQueryBuilder<EMMethod>(EMMethod.class, Condition.column("id").is(model.getId()));
    }

    @Override
    public ConditionQueryBuilder<EMMethod> createPrimaryModelWhere() {
        // Puts "?" in place of a concrete id, unlike getPrimaryModelWhere, which embeds the
        // model's own id.
        return new ConditionQueryBuilder<EMMethod>(EMMethod.class, Condition.column("id").is("?"));
    }

    @Override
    public String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation a no-op. The primary key on id makes a plain
        // insert of an already stored id fail.
        return "CREATE TABLE IF NOT EXISTS `EMMethod`(`id` TEXT, `title` TEXT, `type` INTEGER, PRIMARY KEY(`id`));";
    }

    @Override
    public final EMMethod newInstance() {
        return new EMMethod();
    }
}
