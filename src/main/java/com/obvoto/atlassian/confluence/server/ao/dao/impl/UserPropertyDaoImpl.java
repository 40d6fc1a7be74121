/*
 * Singleton DAO for UserProperty entities that the @Named scan registers. It exposes only the
 * generic DAO interface and passes ActiveObjects to the shared base class.
 */
package com.obvoto.atlassian.confluence.server.ao.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.obvoto.atlassian.common.server.ao.dao.GenericDao;
import com.obvoto.atlassian.common.server.ao.dao.impl.AbstractGenericDao;
import com.obvoto.atlassian.confluence.server.ao.model.UserProperty;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class UserPropertyDaoImpl
    extends AbstractGenericDao<UserProperty>
    implements GenericDao<UserProperty>
{
    @Inject
    public UserPropertyDaoImpl(ActiveObjects activeObjects)
    {
        super(activeObjects);
    }


    @Override
    protected Class<UserProperty> getType()
    {
        // Tells the generic base which ActiveObjects entity class to operate on.
        return UserProperty.class;
    }
}
