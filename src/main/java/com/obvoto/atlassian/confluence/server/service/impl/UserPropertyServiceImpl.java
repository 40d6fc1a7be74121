/*
 * Keeps string values per account and property key in an Active Objects table through a generic
 * DAO. setProperty works as an upsert: it looks up the first row for the account and key and
 * either changes its value or creates a row with KEY, ACCOUNT_ID and VALUE columns. Reads go
 * through the same lookup and give null when nothing matches, while deleteProperty removes rows by
 * query.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.activeobjects.tx.Transactional;
import com.obvoto.atlassian.common.server.ao.dao.GenericDao;
import com.obvoto.atlassian.confluence.server.ao.model.UserProperty;
import com.obvoto.atlassian.confluence.server.model.UserPropertyDto;
import com.obvoto.atlassian.confluence.server.service.UserPropertyService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.java.ao.Query;

@Named
@Singleton
@Transactional
public class UserPropertyServiceImpl implements UserPropertyService {

    private final GenericDao<UserProperty> userPropertyDao;

    /**
     * Constructs a new {@link UserPropertyServiceImpl} object with the given parameters.
     *
     * @param userPropertyDao The {@link GenericDao} to set
     */
    @Inject
    public UserPropertyServiceImpl(final GenericDao<UserProperty> userPropertyDao) {
        this.userPropertyDao = userPropertyDao;
    }


    @Override
    public void setProperty(final String accountId, final String propertyKey,
                            final String value) {
        // Lookup and write are separate calls; if several rows share the account and key, only the
        // first found is updated.
        final UserProperty userProperty = findUserProperty(accountId, propertyKey);
        if (userProperty == null) {
            final Map<String, Object> newUserProperty = new HashMap<>();
            newUserProperty.put("KEY", propertyKey);
            newUserProperty.put("ACCOUNT_ID", accountId);
            newUserProperty.put("VALUE", value);
            userPropertyDao.create(newUserProperty);
        } else {
            userProperty.setValue(value);
            // The entity is changed in memory first, then handed to the DAO to persist.
            userPropertyDao.update(userProperty);
        }
    }

    @Override
    public UserPropertyDto getUserProperty(final String accountId, final String propertyKey) {
        final UserProperty userProperty = findUserProperty(accountId, propertyKey);
        // Returns null when no property exists, through toDto.
        return toDto(userProperty);
    }

    @Override
    public void deleteProperty(final String accountId, final String propertyKey) {
        // Deletes by query, so every row matching the account and key is removed, not only the
        // first.
        userPropertyDao.delete(Query.select().where("ACCOUNT_ID = ? AND KEY = ?", accountId, propertyKey));
    }

    @Override
    public List<String> getUserPropertyKeys(final String accountId) {
        final List<UserProperty> userProperties =
                userPropertyDao.find(Query.select().where("ACCOUNT_ID = ?", accountId));
        // One key per stored row, in the order the DAO returns them.
        return userProperties.stream().map(UserProperty::getKey).collect(Collectors.toList());
    }

    @Override
    public boolean exists(final String accountId, final String propertyKey) {
        return findUserProperty(accountId, propertyKey) != null;
    }

    /**
     * First row matching both account and key, or null when none matches.
     */
    private UserProperty findUserProperty(final String accountId, final String key) {
        final List<UserProperty> userProperties =
                userPropertyDao.find(Query.select().where("ACCOUNT_ID = ? AND KEY = ?", accountId, key));
        if (userProperties.isEmpty()) {
            return null;
        }
        return userProperties.get(0);
    }


    /**
     * Null maps to null so callers can treat a missing property as absent.
     */
    private UserPropertyDto toDto(final UserProperty userProperty) {
        if (userProperty == null) {
            return null;
        }
        final UserPropertyDto dto = new UserPropertyDto();
        dto.setKey(userProperty.getKey());
        dto.setValue(userProperty.getValue());
        return dto;
    }


}
