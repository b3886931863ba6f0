// Stand-in for DBFlow 2: a small working replacement written for this project on android.database.sqlite, not the library's code.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirera.emindex.database.EMIndexDatabase;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's one database and the model adapters. Tables are created lazily: the first
 * lookup of a model's adapter runs its CREATE TABLE IF NOT EXISTS query.
 */
public final class FlowManager {

    private static SQLiteOpenHelper sHelper;

    /**
     * Adapters whose table exists in the current database, by model class.
     */
    private static final Map<Class<?>, ModelAdapter<?>> sAdapters = new HashMap<>();

    private FlowManager() {
    }

    /**
     * Opens (lazily, on first use) the database EMIndexDatabase.NAME at EMIndexDatabase.VERSION.
     * A second call, e.g. from a new Application, replaces the previous database.
     */
    public static synchronized void init(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sAdapters.clear();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), EMIndexDatabase.NAME, null,
                EMIndexDatabase.VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per model on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The adapter is the class named <ModelClass>$Adapter in the model's package; its table is
     * created before the adapter is handed out.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) sAdapters.get(modelClass);
        if (adapter == null) {
            try {
                Class<?> adapterClass = Class.forName(modelClass.getName() + "$Adapter", true,
                        modelClass.getClassLoader());
                adapter = (ModelAdapter<T>) adapterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No adapter for " + modelClass.getName(), e);
            }
            getDatabase().execSQL(adapter.getCreationQuery());
            sAdapters.put(modelClass, adapter);
        }
        return adapter;
    }
}
