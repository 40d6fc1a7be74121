/*
 * Implements the generic DAO on ActiveObjects, with each subclass naming its entity class through
 * getType so that every call targets that entity's table. Most methods pass straight through to
 * ActiveObjects. update instead saves the entity's pending changes, and find turns the result
 * array into a list.
 */
package com.obvoto.atlassian.common.server.ao.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.tx.Transactional;
import com.obvoto.atlassian.common.server.ao.dao.GenericDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.apache.commons.lang3.ArrayUtils;

@Transactional
public abstract class AbstractGenericDao<T extends RawEntity<Long>> implements GenericDao<T> {

    protected abstract Class<T> getType();

    protected final ActiveObjects ao;

    public AbstractGenericDao(final ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public T create(final DBParam... params) {
        return ao.create(getType(), params);
    }

    @Override
    public T create(Map<String, Object> map) {
        return ao.create(getType(), map);
    }

    @Override
    public T update(final T entity) {
        // Writes the setter changes made on this entity instance back to the database.
        entity.save();
        return entity;
    }

    @Override
    public void update(Query query, EntityStreamCallback<T, Long> streamCallback) {
        // Streams each matching entity to the callback; this method writes nothing itself, so any
        // change must be made and saved inside the callback.
        ao.stream(getType(), query, streamCallback);
    }

    @Override
    public void delete(T entity) {
        ao.delete(entity);
    }

    @Override
    public void delete(Query query) {
        // Only the query's where clause and its parameters are used here; the rest of the query
        // has no effect on what is deleted.
        ao.deleteWithSQL(getType(), query.getWhereClause(), query.getWhereParams());
    }

    @Override
    public List<T> find(Query query) {
        final T[] entities = ao.find(getType(), query);
        // When nothing matches, a shared immutable empty list is returned, so callers must not add
        // to it; a match yields a new mutable ArrayList.
        if (ArrayUtils.isEmpty(entities)) {
            return Collections.emptyList();
        }
        return new ArrayList<>(Arrays.asList(entities));
    }

    @Override
    public T findById(long id) {
        return ao.get(getType(), id);
    }

    @Override
    public int count(Query query) {
        return ao.count(getType(), query);
    }
}
