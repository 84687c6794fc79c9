// A small stand-in for the xUtils 2 DbUtils, written from this app's calls: entities whose @Id and
// @Column fields are Strings, kept in tables of the app's own SQLite database file.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database file name. When it holds a version other than dbVersion
     * (and is not new), listener.onUpgrade runs before dbVersion is stored.
     */
    public static DbUtils create(Context context, String name, int dbVersion, DbUpgradeListener listener) {
        DbUtils db = new DbUtils(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // When the stored version differs and no listener is given, xUtils 2 drops every table
            // through dropDb; this stub leaves the tables as they are and only stores the new
            // version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** When true, saveAll, saveOrUpdate and saveOrUpdateAll each run in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void save(final Object entity) throws DbException {
        run(false, () -> insert(entity));
    }

    /** Inserts every entity; a row whose id is already stored fails the whole list. */
    public void saveAll(final List<?> entities) throws DbException {
        run(true, () -> {
            for (Object entity : entities) {
                insert(entity);
            }
            return null;
        });
    }

    /** Updates the row with the entity's id, or inserts one when there is none. */
    public void saveOrUpdate(final Object entity) throws DbException {
        run(true, () -> saveOrUpdateOne(entity));
    }

    public void saveOrUpdateAll(final List<?> entities) throws DbException {
        run(true, () -> {
            for (Object entity : entities) {
                saveOrUpdateOne(entity);
            }
            return null;
        });
    }

    /** Writes only the named columns (all when none is named) of the row with the entity's id. */
    public void update(final Object entity, final String... columns) throws DbException {
        run(false, () -> {
            Entity e = use(entity.getClass());
            return database.update(e.table, values(e, entity, columns), '"' + e.idColumn + "\"=?",
                    new String[]{String.valueOf(e.idField.get(entity))});
        });
    }

    public <T> T findById(Class<T> type, Object id) throws DbException {
        if (id == null) {
            return null;
        }
        return findFirst(Selector.from(type).where(describe(type).idColumn, "=", id));
    }

    public <T> T findFirst(Class<T> type) throws DbException {
        return findFirst(Selector.from(type));
    }

    public <T> T findFirst(final Selector selector) throws DbException {
        List<T> list = run(false, () -> query(selector, "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(final Selector selector) throws DbException {
        return run(false, () -> query(selector, null));
    }

    public long count(final Class<?> type) throws DbException {
        return run(false, () -> DatabaseUtils.queryNumEntries(database, use(type).table));
    }

    /** Deletes the rows that whereBuilder matches (all rows when it is null). */
    public void delete(final Class<?> type, final WhereBuilder whereBuilder) throws DbException {
        run(false, () -> database.delete(use(type).table,
                whereBuilder == null ? null : whereBuilder.getClause(),
                whereBuilder == null ? null : whereBuilder.getArgs()));
    }

    public void deleteById(Class<?> type, Object id) throws DbException {
        delete(type, WhereBuilder.b(describe(type).idColumn, "=", id));
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null);
    }

    public boolean tableIsExist(final Class<?> type) throws DbException {
        return run(false, () -> DatabaseUtils.longForQuery(database,
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{describe(type).table}) > 0);
    }

    public void execNonQuery(final String sql) throws DbException {
        run(false, () -> {
            database.execSQL(sql);
            return null;
        });
    }

    /** Drops every table of the database. */
    public void dropDb() throws DbException {
        run(false, () -> {
            List<String> names = new ArrayList<String>();
            Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                    + " AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
            try {
                while (c.moveToNext()) {
                    names.add(c.getString(0));
                }
            } finally {
                c.close();
            }
            for (String name : names) {
                database.execSQL("DROP TABLE IF EXISTS \"" + name + '"');
            }
            return null;
        });
    }

    /** How a class is stored: its table and its @Id/@Column String fields by column name. */
    private static final class Entity {
        String table;
        String idColumn;
        Field idField;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        String createSql;
    }

    private static final Map<Class<?>, Entity> entities = new ConcurrentHashMap<Class<?>, Entity>();

    private static Entity describe(Class<?> type) throws DbException {
        Entity e = entities.get(type);
        if (e != null) {
            return e;
        }
        e = new Entity();
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        e.table = table.name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + e.table + "\" (");
        for (Field f : type.getDeclaredFields()) {
            Id id = f.getAnnotation(Id.class);
            Column column = f.getAnnotation(Column.class);
            if (id == null && column == null) {
                continue;
            }
            if (f.getType() != String.class) {
                throw new DbException(f + ": only String fields are stored");
            }
            f.setAccessible(true);
            String name = id != null ? id.column() : column.column();
            if (id != null) {
                e.idColumn = name;
                e.idField = f;
            }
            sql.append(e.columns.isEmpty() ? "" : ", ").append('"').append(name).append("\" TEXT")
                    .append(id != null ? " PRIMARY KEY" : "");
            e.columns.put(name, f);
        }
        if (e.idField == null) {
            throw new DbException(type.getName() + " has no @Id");
        }
        e.createSql = sql.append(')').toString();
        entities.put(type, e);
        return e;
    }

    /** The class's description, its table created if missing. */
    private Entity use(Class<?> type) throws DbException {
        Entity e = describe(type);
        database.execSQL(e.createSql);
        return e;
    }

    private static ContentValues values(Entity e, Object entity, String[] only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        List<String> names = only == null || only.length == 0 ? null : Arrays.asList(only);
        for (Map.Entry<String, Field> column : e.columns.entrySet()) {
            if (names == null || names.contains(column.getKey())) {
                values.put(column.getKey(), (String) column.getValue().get(entity));
            }
        }
        return values;
    }

    private Object insert(Object entity) throws Exception {
        Entity e = use(entity.getClass());
        return database.insertOrThrow(e.table, null, values(e, entity, null));
    }

    private Object saveOrUpdateOne(Object entity) throws Exception {
        Entity e = use(entity.getClass());
        Object id = e.idField.get(entity);
        if (id == null || database.update(e.table, values(e, entity, null), '"' + e.idColumn + "\"=?",
                new String[]{id.toString()}) == 0) {
            insert(entity);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws Exception {
        Entity e = use(selector.getEntityType());
        WhereBuilder where = selector.getWhereBuilder();
        Cursor c = database.query('"' + e.table + '"', null, where.getClause(), where.getArgs(), null, null,
                selector.getOrderBy(), limit);
        try {
            List<T> list = new ArrayList<T>();
            Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Map.Entry<String, Field> column : e.columns.entrySet()) {
                    int index = c.getColumnIndex(column.getKey());
                    if (index >= 0) {
                        column.getValue().set(entity, c.getString(index));
                    }
                }
                list.add((T) entity);
            }
            return list;
        } finally {
            c.close();
        }
    }

    private interface Op<T> {
        T run() throws Exception;
    }

    /** Runs op (in a transaction when asked and allowed), any failure as a DbException. */
    private <T> T run(boolean transaction, Op<T> op) throws DbException {
        boolean inTransaction = transaction && allowTransaction;
        try {
            if (inTransaction) {
                database.beginTransaction();
            }
            try {
                T result = op.run();
                if (inTransaction) {
                    database.setTransactionSuccessful();
                }
                return result;
            } finally {
                if (inTransaction) {
                    database.endTransaction();
                }
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
