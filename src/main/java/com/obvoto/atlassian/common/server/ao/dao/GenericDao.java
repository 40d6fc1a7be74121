/*
 * Declares the create, update, delete, find and count operations shared by the entity DAOs, each
 * typed to one entity class keyed by a Long id.
 */
package com.obvoto.atlassian.common.server.ao.dao;

import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public interface GenericDao<T extends RawEntity<Long>> {

    T create(DBParam... params);

    /**
     * The map pairs column names with the values to store.
     */
    T create(Map<String, Object> map);

    T update(T entity);

    void update(Query query, EntityStreamCallback<T, Long> streamCallback);

    void delete(T entity);

    void delete(Query query);

    List<T> find(Query query);

    T findById(long id);

    int count(Query query);
}
