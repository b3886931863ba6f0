/*
 * Performs the same table mapping as the EMMethod adapter, but for ModelContainer objects that
 * hold column values by name instead of as a typed EMMethod. Each value is read by its lowercase
 * column name and cast to the type listed in columnMap, so a container holding, for example, a
 * Long under type throws ClassCastException. Unlike the model adapter, type is boxed here and may
 * be absent, in which case it is bound as NULL instead of 0. toModel turns a container into a new
 * EMMethod, and loadFromCursor fills a container from a query row.
 */
package com.mirera.emindex.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;

import java.util.HashMap;
import java.util.Map;

public final class EMMethod$Container extends ModelContainerAdapter<EMMethod> {

    /**
     * The Java type declared for each column, returned by getClassForColumn. An unknown column
     * name yields null.
     */
    private final Map<String, Class<?>> columnMap = new HashMap<>();

    public EMMethod$Container() {
        columnMap.put("id", String.class);
        columnMap.put("title", String.class);
        columnMap.put("type", int.class);
    }

    @Override
    public final Class<?> getClassForColumn(String columnName) {
        return columnMap.get(columnName);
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
    public void bindToStatement(SQLiteStatement statement, ModelContainer<EMMethod, ?> modelContainer) {
        String id = (String) modelContainer.getValue("id");
        if (id != null) {
            statement.bindString(1, id);
        } else {
            statement.bindNull(1);
        }
        String title = (String) modelContainer.getValue("title");
        if (title != null) {
            statement.bindString(2, title);
        } else {
            statement.bindNull(2);
        }
        // Read boxed, so a missing type binds NULL instead of failing on unboxing.
        Integer type = (Integer) modelContainer.getValue("type");
        if (type != null) {
            statement.bindLong(3, type);
        } else {
            statement.bindNull(3);
        }
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, ModelContainer<EMMethod, ?> modelContainer) {
        String id = (String) modelContainer.getValue("id");
        if (id != null) {
            contentValues.put("id", id);
        } else {
            contentValues.putNull("id");
        }
        String title = (String) modelContainer.getValue("title");
        if (title != null) {
            contentValues.put("title", title);
        } else {
            contentValues.putNull("title");
        }
        Integer type = (Integer) modelContainer.getValue("type");
        if (type != null) {
            contentValues.put("type", type);
        } else {
            contentValues.putNull("type");
        }
    }

    @Override
    public void bindToInsertValues(ContentValues contentValues, ModelContainer<EMMethod, ?> modelContainer) {
        String id = (String) modelContainer.getValue("id");
        if (id != null) {
            contentValues.put("id", id);
        } else {
            contentValues.putNull("id");
        }
        String title = (String) modelContainer.getValue("title");
        if (title != null) {
            contentValues.put("title", title);
        } else {
            contentValues.putNull("title");
        }
        Integer type = (Integer) modelContainer.getValue("type");
        if (type != null) {
            contentValues.put("type", type);
        } else {
            contentValues.putNull("type");
        }
    }

    @Override
    public boolean exists(ModelContainer<EMMethod, ?> modelContainer) {
        return new Select().from(EMMethod.class).where(getPrimaryModelWhere(modelContainer)).hasData();
    }

    @Override
    public ConditionQueryBuilder<EMMethod> getPrimaryModelWhere(ModelContainer<EMMethod, ?> modelContainer) {
        // The id is passed as stored in the container, without the String cast used when binding.
        return new ConditionQueryBuilder<EMMethod>(EMMethod.class, Condition.column("id").is(modelContainer.getValue("id")));
    }

    @Override
    public EMMethod toModel(ModelContainer<EMMethod, ?> modelContainer) {
        // Fields start at Java defaults and stay there when a key is absent. With no type entry,
        // type stays 0; with no id entry, id stays null.
        EMMethod model = new EMMethod();

        Object id = modelContainer.getValue("id");
        if (id != null) {
            model.setId((String) id);
        }

        Object title = modelContainer.getValue("title");
        if (title != null) {
            model.setTitle((String) title);
        }

        Object type = modelContainer.getValue("type");
        if (type != null) {
            // Cast to Integer and then unboxed, so a value of any other boxed type throws
            // ClassCastException.
            model.setType((Integer) type);
        }

        return model;
    }

    @Override
    public void loadFromCursor(Cursor cursor, ModelContainer<EMMethod, ?> modelContainer) {
        // A column missing from the cursor leaves the container without that key, and toModel
        // later treats it as absent.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            if (cursor.isNull(index_id)) {
                modelContainer.put("id", null);
            } else {
                modelContainer.put("id", cursor.getString(index_id));
            }
        }
        int index_title = cursor.getColumnIndex("title");
        if (index_title != -1) {
            if (cursor.isNull(index_title)) {
                modelContainer.put("title", null);
            } else {
                modelContainer.put("title", cursor.getString(index_title));
            }
        }
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1) {
            // Autoboxed to Integer, which matches the casts in bindToStatement and toModel.
            modelContainer.put("type", cursor.getInt(index_type));
        }
    }

    @Override
    public boolean hasCachingId() {
        // Caching keys on the id value. No column name or cursor-index lookup is supplied here,
        // unlike in the model adapter.
        return true;
    }

    @Override
    public Object getCachingId(ModelContainer<EMMethod, ?> modelContainer) {
        return modelContainer.getValue("id");
    }
}
