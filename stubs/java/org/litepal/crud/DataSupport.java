/*
 * Stand-in for LitePal's DataSupport (LitePal is not served by any registry here), over Android's
 * SQLite, with the members this app calls. The rules it keeps: one table per model class named in
 * assets/litepal.xml (the class's simple name in lower case) with an id and one column per String
 * or int field; findAll gives the rows in saved order; updateAll writes only the fields that were
 * set (not at their default value) or named by setToDefault, to the rows its conditions match,
 * or to every row without conditions. Conditions are a where clause followed by its arguments,
 * bound as SQL parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Only String and int fields become columns in this stub, where LitePal also maps other field
 * types such as long, boolean, double and Date.
 */
public class DataSupport {

    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;

    private final List<String> defaultFields = new ArrayList<>();

    public static <T> List<T> findAll(Class<T> modelClass) {
        return find(modelClass, null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = find(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(tableName(modelClass), where(conditions), whereArgs(conditions));
    }

    public void setToDefault(String fieldName) {
        defaultFields.add(fieldName);
    }

    public boolean save() {
        // Unlike LitePal, save here does not write the new row's id back into the model, so the
        // object stays without its id after the insert.
        return getDatabase().insert(tableName(getClass()), null, values(false)) != -1;
    }

    public int updateAll(String... conditions) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return getDatabase().update(tableName(getClass()), values, where(conditions), whereArgs(conditions));
    }

    private ContentValues values(boolean setOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value != null && !(setOnly && value.equals(0) && !defaultFields.contains(field.getName()))) {
                    values.put("\"" + field.getName() + "\"", value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static <T> List<T> find(Class<T> modelClass, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = getDatabase().query(tableName(modelClass), null, null, null, null, null, "id", limit);
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field field : columns(modelClass)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (!cursor.isNull(column)) {
                        field.set(model, field.getType() == String.class ? cursor.getString(column) : cursor.getInt(column));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())
                    && (field.getType() == String.class || field.getType() == int.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static String where(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions.length == 0 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Opens the database that assets/litepal.xml names, creating a table for each mapped class.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            final Document config;
            try {
                config = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(context.getAssets().open("litepal.xml"));
            } catch (Exception e) {
                throw new RuntimeException("assets/litepal.xml can't be read", e);
            }
            String dbName = ((Element) config.getElementsByTagName("dbname").item(0)).getAttribute("value");
            String version = ((Element) config.getElementsByTagName("version").item(0)).getAttribute("value");
            sHelperContext = context;
            sHelper = new SQLiteOpenHelper(context, dbName + ".db", null, Integer.parseInt(version)) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    NodeList mappings = config.getElementsByTagName("mapping");
                    for (int i = 0; i < mappings.getLength(); i++) {
                        Class<?> model;
                        try {
                            model = Class.forName(((Element) mappings.item(i)).getAttribute("class"));
                        } catch (ClassNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                        StringBuilder sql = new StringBuilder("create table " + tableName(model)
                                + " (id integer primary key autoincrement");
                        for (Field field : columns(model)) {
                            sql.append(", \"").append(field.getName())
                                    .append(field.getType() == String.class ? "\" text" : "\" integer");
                        }
                        db.execSQL(sql.append(")").toString());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
