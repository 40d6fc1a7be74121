/*
 * The host stand-in's ActiveObjects over H2: the entity store the host hands to the plug-in. It
 * keeps a table per entity interface (see EntityTable) in the H2 database at a JDBC URL, gives out
 * entities as proxies over their interface (see EntityHandler), passes where clauses to SQL as
 * written with their parameters bound, and runs the plug-in's upgrade tasks once each in model
 * version order, keeping the current model version in the table AO_MODEL_VERSION.
 */
package standin.host.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.h2.jdbcx.JdbcConnectionPool;

public class H2ActiveObjects implements ActiveObjects {

    private static final String MODEL_VERSION_TABLE = EntityTable.quote("AO_MODEL_VERSION");

    private final JdbcConnectionPool pool;
    private final Map<Class<?>, EntityTable> tables = new ConcurrentHashMap<>();

    /**
     * Opens the database at the JDBC URL (e.g. jdbc:h2:mem:ao;DB_CLOSE_DELAY=-1) and creates the
     * tables of the entity interfaces, or adds their missing columns.
     */
    public H2ActiveObjects(String jdbcUrl, List<Class<?>> entityTypes) {
        this.pool = JdbcConnectionPool.create(jdbcUrl, "sa", "");
        entityTypes.forEach(this::migrateTable);
    }

    /**
     * Runs, in model version order, each task whose version is above the stored model version, and
     * stores its version after it ran. A new database starts at version 0.
     */
    public void runUpgradeTasks(List<? extends ActiveObjectsUpgradeTask> tasks) {
        execute("CREATE TABLE IF NOT EXISTS " + MODEL_VERSION_TABLE + " (\"VERSION\" VARCHAR(255) NOT NULL)");
        ModelVersion current = ModelVersion.valueOf("0");
        for (Map<String, Object> row : rows("SELECT \"VERSION\" FROM " + MODEL_VERSION_TABLE)) {
            current = ModelVersion.valueOf((String) row.get("VERSION"));
        }
        List<ActiveObjectsUpgradeTask> ordered = new ArrayList<>(tasks);
        ordered.sort(Comparator.comparing(ActiveObjectsUpgradeTask::getModelVersion));
        for (ActiveObjectsUpgradeTask task : ordered) {
            ModelVersion version = task.getModelVersion();
            if (version.compareTo(current) > 0) {
                task.upgrade(current, this);
                execute("DELETE FROM " + MODEL_VERSION_TABLE);
                execute("INSERT INTO " + MODEL_VERSION_TABLE + " (\"VERSION\") VALUES (?)", version.toString());
                current = version;
            }
        }
    }

    /** DBParam carries no column or value here (the plug-in never builds one), so the row gets its defaults. */
    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        return create(type, Collections.emptyMap());
    }

    /** The keys are column names; the new row is read back, with its generated primary key. */
    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params) {
        EntityTable table = table(type);
        List<String> columns = new ArrayList<>(params.keySet());
        String sql = columns.isEmpty() ? "INSERT INTO " + EntityTable.quote(table.name) + " DEFAULT VALUES"
                : "INSERT INTO " + EntityTable.quote(table.name)
                + " (" + columns.stream().map(EntityTable::quote).collect(Collectors.joining(", ")) + ")"
                + " VALUES (" + columns.stream().map(c -> "?").collect(Collectors.joining(", ")) + ")";
        Object id;
        try (Connection connection = pool.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql, new String[] {table.primaryKey})) {
            for (int i = 0; i < columns.size(); i++) {
                EntityTable.bind(statement, i + 1, params.get(columns.get(i)));
            }
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                id = keys.getObject(1);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
        return load(type, id);
    }

    /** Reads every matching row first, then calls the callback once per entity. */
    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback) {
        select(type, query).forEach(callback::onRowRead);
    }

    @Override
    public void delete(RawEntity<?>... entities) {
        for (RawEntity<?> entity : entities) {
            EntityTable table = EntityHandler.of(entity).table;
            execute("DELETE FROM " + EntityTable.quote(table.name) + " WHERE " + EntityTable.quote(table.primaryKey) + " = ?",
                    EntityHandler.of(entity).id());
        }
    }

    @Override
    public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... params) {
        EntityTable table = table(type);
        return execute("DELETE FROM " + EntityTable.quote(table.name) + table.where(criteria), params);
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        List<T> entities = select(type, query);
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(type, entities.size());
        return entities.toArray(array);
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        return load(type, key);
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type, Query query) {
        EntityTable table = table(type);
        List<Map<String, Object>> rows = rows("SELECT COUNT(*) AS \"N\" FROM " + EntityTable.quote(table.name)
                + table.where(query.getWhereClause()), query.getWhereParams());
        return ((Number) rows.get(0).get("N")).intValue();
    }

    /** Creates the missing tables and adds the missing columns; nothing is dropped or changed. */
    @SafeVarargs
    @Override
    public final void migrate(Class<? extends RawEntity<?>>... entities) {
        for (Class<?> type : entities) {
            migrateTable(type);
        }
    }

    private synchronized void migrateTable(Class<?> type) {
        EntityTable table = table(type);
        Set<String> existing = new HashSet<>();
        for (Map<String, Object> row : rows("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = ?", table.name)) {
            existing.add((String) row.get("COLUMN_NAME"));
        }
        if (existing.isEmpty()) {
            execute(table.createSql());
            return;
        }
        for (String column : table.getters.keySet()) {
            if (!existing.contains(column)) {
                execute("ALTER TABLE " + EntityTable.quote(table.name) + " ADD COLUMN " + table.columnDefinition(column));
            }
        }
    }

    /** Writes the given columns of an entity's values to its row (EntityHandler's save()). */
    void update(EntityTable table, Map<String, Object> values, Collection<String> columns) {
        if (columns.isEmpty()) {
            return;
        }
        List<Object> params = new ArrayList<>();
        columns.forEach(column -> params.add(values.get(column)));
        params.add(values.get(table.primaryKey));
        execute("UPDATE " + EntityTable.quote(table.name) + " SET "
                + columns.stream().map(c -> EntityTable.quote(c) + " = ?").collect(Collectors.joining(", "))
                + " WHERE " + EntityTable.quote(table.primaryKey) + " = ?", params.toArray());
    }

    private EntityTable table(Class<?> type) {
        return tables.computeIfAbsent(type, EntityTable::new);
    }

    private <T> T load(Class<T> type, Object key) {
        EntityTable table = table(type);
        List<T> entities = entities(type, "SELECT " + table.selectList() + " FROM " + EntityTable.quote(table.name)
                + " WHERE " + EntityTable.quote(table.primaryKey) + " = ?", key);
        return entities.isEmpty() ? null : entities.get(0);
    }

    private <T> List<T> select(Class<T> type, Query query) {
        EntityTable table = table(type);
        // Only the query's where clause and its parameters reach the SQL. Its order, limit,
        // offset, joins and distinct setting are dropped, unlike ActiveObjects, which applies
        // them; count ignores them in the same way.
        return entities(type, "SELECT " + table.selectList() + " FROM " + EntityTable.quote(table.name)
                + table.where(query.getWhereClause()), query.getWhereParams());
    }

    private <T> List<T> entities(Class<T> type, String sql, Object... params) {
        EntityTable table = table(type);
        List<T> entities = new ArrayList<>();
        try (Connection connection = pool.getConnection();
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet row = statement.executeQuery()) {
            while (row.next()) {
                Map<String, Object> values = new HashMap<>();
                for (String column : table.getters.keySet()) {
                    values.put(column, table.read(row, column));
                }
                entities.add(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                        new EntityHandler(this, table, values))));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
        return entities;
    }

    /** Rows as column label to value, for the stand-in's own bookkeeping queries. */
    private List<Map<String, Object>> rows(String sql, Object... params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection connection = pool.getConnection();
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet row = statement.executeQuery()) {
            while (row.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= row.getMetaData().getColumnCount(); i++) {
                    values.put(row.getMetaData().getColumnLabel(i), row.getObject(i));
                }
                rows.add(values);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
        return rows;
    }

    private int execute(String sql, Object... params) {
        try (Connection connection = pool.getConnection();
             PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            EntityTable.bind(statement, i + 1, params[i]);
        }
        return statement;
    }
}
