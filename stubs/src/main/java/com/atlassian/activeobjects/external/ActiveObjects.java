// Stand-in for the host's ActiveObjects API: the entity store service (the host stand-in implements it over H2).
package com.atlassian.activeobjects.external;

import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public interface ActiveObjects {

    <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params);

    <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params);

    <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback);

    void delete(RawEntity<?>... entities);

    <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... params);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

    /** Returns null when no row has that key. */
    <T extends RawEntity<K>, K> T get(Class<T> type, K key);

    <K> int count(Class<? extends RawEntity<K>> type, Query query);

    @SuppressWarnings("unchecked")
    void migrate(Class<? extends RawEntity<?>>... entities);
}
