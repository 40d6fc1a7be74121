/*
 * Singleton DAO for UserImpersonation entities, found by the @Named component scan and built with
 * the ActiveObjects instance. All storage logic lives in the generic base class.
 */
package com.obvoto.atlassian.confluence.server.ao.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.obvoto.atlassian.common.server.ao.dao.impl.AbstractGenericDao;
import com.obvoto.atlassian.confluence.server.ao.dao.UserImpersonationDao;
import com.obvoto.atlassian.confluence.server.ao.model.UserImpersonation;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class UserImpersonationDaoImpl
    extends AbstractGenericDao<UserImpersonation>
    implements UserImpersonationDao
{
    // Public constructors
    @Inject
    public UserImpersonationDaoImpl(final ActiveObjects ao)
    {
        super(ao);
    }


    // Protected methods
    @Override
    protected Class<UserImpersonation> getType()
    {
        // Supplies the entity class the generic base works with.
        return UserImpersonation.class;
    }
}
