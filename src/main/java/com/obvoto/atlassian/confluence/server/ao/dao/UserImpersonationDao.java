/*
 * Typed DAO contract for UserImpersonation entities, adding nothing beyond the generic DAO
 * operations.
 */
package com.obvoto.atlassian.confluence.server.ao.dao;

import com.obvoto.atlassian.common.server.ao.dao.GenericDao;
import com.obvoto.atlassian.confluence.server.ao.model.UserImpersonation;

public interface UserImpersonationDao
    extends GenericDao<UserImpersonation>
{
}
