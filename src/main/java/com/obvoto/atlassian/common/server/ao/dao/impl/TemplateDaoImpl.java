/*
 * Binds the generic ActiveObjects DAO to the Template entity. All behaviour comes from the base
 * class, and getType fixes the entity class that every call targets.
 */
package com.obvoto.atlassian.common.server.ao.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.obvoto.atlassian.common.server.ao.dao.TemplateDao;
import com.obvoto.atlassian.common.server.ao.model.Template;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class TemplateDaoImpl extends AbstractGenericDao<Template> implements TemplateDao {

    @Inject
    public TemplateDaoImpl(final ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<Template> getType() {
        return Template.class;
    }
}
