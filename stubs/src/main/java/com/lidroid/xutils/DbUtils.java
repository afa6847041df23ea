// Stand-in for xUtils 2 DbUtils: keeps beans in SQLite, one table per bean class (dots of the
// class name turned to '_'), one column per declared field of a simple type, "id" the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    /**
     * This interface is empty in this stub, while the xUtils interface declares an
     * onUpgrade(DbUtils, int, int) callback.
     */
    public interface DbUpgradeListener {
    }

    private static final Map<String, DbUtils> OPEN = new HashMap<>();
    private final SQLiteDatabase db;
    private final Set<Class<?>> made = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db", 1, null);
    }

    /**
     * The version and listener are ignored here, so no upgrade ever runs, whereas xUtils compares
     * the stored database version and upgrades on a change.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils utils = OPEN.get(path);
        if (utils == null) {
            utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, utils);
        }
        return utils;
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(selector.toSql(table(type)), selector.getArgs())) {
            List<Field> fields = fields(type);
            Constructor<?> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                Object bean = make.newInstance();
                for (Field f : fields) read(c, c.getColumnIndex(f.getName()), f, bean);
                list.add((T) bean);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(Object entity) throws DbException {
        try {
            ContentValues values = values(entity, true);
            db.insertOrThrow(Selector.quote(table(entity.getClass())), null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity) throws DbException {
        try {
            Field id = idField(entity.getClass());
            if (id == null) throw new IllegalArgumentException("no id in " + entity.getClass().getName());
            ContentValues values = values(entity, false);
            values.remove("id");
            db.update(Selector.quote(table(entity.getClass())), values, "\"id\" = ?", new String[]{String.valueOf(id.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void updateAll(List<?> entities) throws DbException {
        for (Object entity : entities) update(entity);
    }

    public void deleteById(Class<?> type, Object id) throws DbException {
        delete(type, "\"id\" = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null, null);
    }

    private void delete(Class<?> type, String where, String[] args) throws DbException {
        try {
            db.delete(Selector.quote(table(type)), where, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private synchronized String table(Class<?> type) {
        String name = type.getName().replace('.', '_');
        if (made.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Selector.quote(name)).append(" (");
            boolean first = true;
            for (Field f : fields(type)) {
                if (!first) sql.append(", ");
                first = false;
                Class<?> t = f.getType();
                String sqlType = t == String.class ? "TEXT" : t == double.class || t == Double.class || t == float.class || t == Float.class ? "REAL" : "INTEGER";
                sql.append(Selector.quote(f.getName())).append(' ').append(sqlType);
                if (f.getName().equals("id")) sql.append(sqlType.equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only String, number and boolean fields are kept, and no xUtils annotation such
                // as @Table, @Column or @Id is read, so table and column names always come from
                // class and field names; xUtils also maps types such as Date and byte[] and
                // honours those annotations.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !simple(f.getType())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) {
        for (Field f : fields(type)) if (f.getName().equals("id")) return f;
        return null;
    }

    private static boolean simple(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == double.class || t == Double.class
                || t == float.class || t == Float.class;
    }

    private static ContentValues values(Object bean, boolean skipEmptyId) throws IllegalAccessException {
        ContentValues v = new ContentValues();
        for (Field f : fields(bean.getClass())) {
            Object o = f.get(bean);
            String k = f.getName();
            if (k.equals("id") && skipEmptyId && (o == null || (o instanceof Number && ((Number) o).longValue() == 0))) continue;
            if (o == null) v.putNull(k);
            else if (o instanceof Boolean) v.put(k, (Boolean) o ? 1 : 0);
            else if (o instanceof String) v.put(k, (String) o);
            else if (o instanceof Double || o instanceof Float) v.put(k, ((Number) o).doubleValue());
            else v.put(k, ((Number) o).longValue());
        }
        return v;
    }

    private static void read(Cursor c, int i, Field f, Object bean) throws IllegalAccessException {
        if (i < 0 || c.isNull(i)) return;
        Class<?> t = f.getType();
        if (t == String.class) f.set(bean, c.getString(i));
        else if (t == int.class || t == Integer.class) f.set(bean, c.getInt(i));
        else if (t == long.class || t == Long.class) f.set(bean, c.getLong(i));
        else if (t == boolean.class || t == Boolean.class) f.set(bean, c.getInt(i) != 0);
        else if (t == float.class || t == Float.class) f.set(bean, c.getFloat(i));
        else f.set(bean, c.getDouble(i));
    }
}
