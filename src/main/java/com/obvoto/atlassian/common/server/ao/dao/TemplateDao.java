/*
 * Generic DAO for Template entities, adding no operations of its own.
 */
package com.obvoto.atlassian.common.server.ao.dao;

import com.obvoto.atlassian.common.server.ao.model.Template;

public interface TemplateDao extends GenericDao<Template> {

}
