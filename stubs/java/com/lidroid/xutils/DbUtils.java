// Stand-in for xUtils' DbUtils (com.lidroid.xutils.DbUtils): entities are stored in SQLite
// (android.database.sqlite), one table per entity class (named by TableUtils.getTableName), one column per
// stored field; the @Id field is the primary key, auto-increment when it is an int or long. Fields of other
// types than numbers, booleans, chars, Strings, Dates and byte[] (and static or transient fields) are not
// stored. Values always go in as parameters. xUtils 2 is not served on Maven Central.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();
    private static final String TAG = "DbUtils";

    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;
    private final Map<Class<?>, Table> tables = new HashMap<>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        String path = context.getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** Logs each statement. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Runs the writes of one call in a transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        boolean first = true;
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            Field field = column.getValue();
            sql.append('"').append(column.getKey()).append("\" ").append(sqlType(field.getType()));
            if (field == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        exec(sql.toString(), null);
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        exec("DROP TABLE IF EXISTS \"" + TableUtils.getTableName(entityType) + "\"", null);
    }

    /** The table name of an entity class. */
    public String getTableName(Class<?> entityType) {
        return TableUtils.getTableName(entityType);
    }

    public synchronized void execNonQuery(String sql) throws DbException {
        exec(sql, null);
    }

    /** Inserts the entity, or replaces the row with its id; an auto id is set back. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        begin();
        try {
            insertOrReplace(entity);
            commit();
        } finally {
            end();
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                insertOrReplace(entity);
            }
            commit();
        } finally {
            end();
        }
    }

    /** Writes every stored field of the entity to the row with its id. */
    public synchronized void update(Object entity) throws DbException {
        updateColumns(entity, null);
    }

    /** Writes only the named columns of the entity to the row with its id. */
    public synchronized void update(Object entity, String... columnNames) throws DbException {
        updateColumns(entity, columnNames == null || columnNames.length == 0 ? null : Arrays.asList(columnNames));
    }

    /** Deletes the row of this entity (by its id). */
    public synchronized void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        if (!tableExists(table.name)) {
            return;
        }
        requireId(table);
        try {
            String[] args = {String.valueOf(toSqlValue(table.id.get(entity)))};
            log("DELETE FROM " + table.name + " WHERE " + table.idColumn + " = ?");
            database.delete('"' + table.name + '"', '"' + table.idColumn + "\" = ?", args);
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    /** Deletes the rows of a table that match the condition. */
    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        String name = TableUtils.getTableName(entityType);
        if (!tableExists(name)) {
            return;
        }
        try {
            log("DELETE FROM " + name + (where == null ? "" : " WHERE " + where.toSql()));
            database.delete('"' + name + '"', where == null ? null : where.toSql(),
                    where == null ? null : where.getArgs());
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    /** The first entity the query gives, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        selector.limit(1);
        List<Object> found = query(selector);
        return found.isEmpty() ? null : (T) found.get(0);
    }

    /** Every entity the query gives (an empty list when the table does not exist yet). */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector);
    }

    /** How many rows the query matches. */
    public synchronized long count(Selector selector) throws DbException {
        String name = TableUtils.getTableName(selector.getEntityType());
        if (!tableExists(name)) {
            return 0;
        }
        WhereBuilder where = selector.getWhere();
        String sql = "SELECT COUNT(*) FROM \"" + name + '"' + (where == null ? "" : " WHERE " + where.toSql());
        log(sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, where == null ? null : where.getArgs());
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Exception ex) {
            throw new DbException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---- internals ----

    private static final class Table {
        String name;
        Field id;
        String idColumn;
        boolean autoIncrement;
        final LinkedHashMap<String, Field> columns = new LinkedHashMap<>();
    }

    private Table table(Class<?> type) {
        Table table = tables.get(type);
        if (table != null) {
            return table;
        }
        table = new Table();
        table.name = TableUtils.getTableName(type);
        Field fallbackId = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null || table.columns.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                table.columns.put(field.getName(), field);
                if (field.isAnnotationPresent(Id.class)) {
                    table.id = field;
                } else if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
                    fallbackId = field;
                }
            }
        }
        if (table.id == null) {
            table.id = fallbackId;
        }
        if (table.id != null) {
            table.idColumn = table.id.getName();
            Class<?> t = table.id.getType();
            table.autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }
        tables.put(type, table);
        return table;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static void put(ContentValues values, String column, Object value) {
        Object v = toSqlValue(value);
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Integer) {
            values.put(column, (Integer) v);
        } else if (v instanceof Long) {
            values.put(column, (Long) v);
        } else if (v instanceof Short) {
            values.put(column, (Short) v);
        } else if (v instanceof Byte) {
            values.put(column, (Byte) v);
        } else if (v instanceof Float) {
            values.put(column, (Float) v);
        } else if (v instanceof Double) {
            values.put(column, (Double) v);
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else {
            values.put(column, v.toString());
        }
    }

    private static boolean isUnsetId(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    private void insertOrReplace(Object entity) throws DbException {
        Table table = table(entity.getClass());
        createTableIfNotExist(entity.getClass());
        try {
            ContentValues values = new ContentValues();
            boolean autoId = table.id != null && table.autoIncrement && isUnsetId(table.id.get(entity));
            for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                if (autoId && column.getValue() == table.id) {
                    continue;
                }
                put(values, column.getKey(), column.getValue().get(entity));
            }
            log("INSERT OR REPLACE INTO " + table.name + " " + values.keySet());
            long rowId = database.insertWithOnConflict('"' + table.name + '"', null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed");
            }
            if (autoId) {
                Class<?> t = table.id.getType();
                if (t == int.class || t == Integer.class) {
                    table.id.set(entity, (int) rowId);
                } else {
                    table.id.set(entity, rowId);
                }
            }
        } catch (IllegalAccessException ex) {
            throw new DbException(ex);
        }
    }

    private void updateColumns(Object entity, List<String> onlyColumns) throws DbException {
        Table table = table(entity.getClass());
        if (!tableExists(table.name)) {
            return;
        }
        requireId(table);
        try {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                if (column.getValue() == table.id
                        || (onlyColumns != null && !onlyColumns.contains(column.getKey()))) {
                    continue;
                }
                put(values, column.getKey(), column.getValue().get(entity));
            }
            if (values.size() == 0) {
                return;
            }
            String[] args = {String.valueOf(toSqlValue(table.id.get(entity)))};
            log("UPDATE " + table.name + " SET " + values.keySet() + " WHERE " + table.idColumn + " = ?");
            begin();
            try {
                database.update('"' + table.name + '"', values, '"' + table.idColumn + "\" = ?", args);
                commit();
            } finally {
                end();
            }
        } catch (IllegalAccessException ex) {
            throw new DbException(ex);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    private List<Object> query(Selector selector) throws DbException {
        List<Object> result = new ArrayList<>();
        Class<?> type = selector.getEntityType();
        Table table = table(type);
        if (!tableExists(table.name)) {
            return result;
        }
        WhereBuilder where = selector.getWhere();
        String sql = "SELECT * FROM \"" + table.name + '"' + (where == null ? "" : " WHERE " + where.toSql())
                + selector.tailSql();
        log(sql);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, where == null ? null : where.getArgs());
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (int col = 0; col < cursor.getColumnCount(); col++) {
                    Field field = table.columns.get(cursor.getColumnName(col));
                    if (field != null && !cursor.isNull(col)) {
                        field.set(entity, read(cursor, col, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (Exception ex) {
            throw new DbException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static Object read(Cursor cursor, int col, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(col);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(col);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(col);
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(col);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(col) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(col);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(col);
        }
        if (t == Date.class) {
            return new Date(cursor.getLong(col));
        }
        if (t == char.class || t == Character.class) {
            String s = cursor.getString(col);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        if (t == byte[].class) {
            return cursor.getBlob(col);
        }
        return cursor.getString(col);
    }

    private void requireId(Table table) throws DbException {
        if (table.id == null) {
            throw new DbException("no id field in " + table.name);
        }
    }

    private boolean tableExists(String name) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception ex) {
            throw new DbException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        log(sql);
        try {
            if (args == null) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, args);
            }
        } catch (Exception ex) {
            throw new DbException(ex);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void commit() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
