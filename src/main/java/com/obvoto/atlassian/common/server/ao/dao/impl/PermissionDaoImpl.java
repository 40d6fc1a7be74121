/*
 * Builds permission queries over PermissionV2 with one placeholder per requested permission type,
 * so that a row matches any of them through an IN clause. The target type and target, when given,
 * are ANDed on. Their values follow the type values in the parameter array, which lines them up
 * with the placeholders in order. exists runs the same filter as get through count instead of
 * loading the rows.
 */
package com.obvoto.atlassian.common.server.ao.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.obvoto.atlassian.common.server.ao.dao.PermissionDao;
import com.obvoto.atlassian.common.server.ao.model.PermissionV2;
import com.obvoto.atlassian.confluence.common.model.PermissionTargetType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.java.ao.Query;

@Named
@Singleton
public class PermissionDaoImpl extends AbstractGenericDao<PermissionV2> implements PermissionDao {

    @Inject
    public PermissionDaoImpl(final ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected Class<PermissionV2> getType() {
        return PermissionV2.class;
    }

    @Override
    public List<PermissionV2> getByPermissionType(List<PermissionType> permissionType) {
        // Example: two types give "PERMISSION_TYPE IN (?, ?)", bound to those two enum values in
        // list order.
        String clause = "PERMISSION_TYPE IN (" + permissionType.stream().map(pt -> "?").collect(Collectors.joining(", ")) + ")";
        return find(Query.select().where(clause, permissionType.stream().toArray(PermissionType[]::new)));
    }

    @Override
    public List<PermissionV2> getByPermissionType(List<PermissionType> permissionType, PermissionTargetType permissionTargetType) {
        String clause = "PERMISSION_TYPE IN (" + permissionType.stream().map(pt -> "?").collect(Collectors.joining(", ")) + ") AND PERMISSION_TARGET_TYPE = ?";
        // The parameters are the permission types followed by the target type, which matches the
        // placeholder order in the clause.
        return find(Query.select().where(clause, Stream.concat(permissionType.stream(), Stream.of(permissionTargetType)).toArray(Object[]::new)));
    }

    @Override
    public List<PermissionV2> get(List<PermissionType> permissionType, PermissionTargetType type, String target) {
        String clause = "PERMISSION_TYPE IN (" + permissionType.stream().map(pt -> "?").collect(Collectors.joining(", ")) + ") AND PERMISSION_TARGET_TYPE = ? AND TARGET_ID = ?";
        // Stream.<Serializable>of gives the target type and the target string a common element
        // type so they can be concatenated with the type stream. The resulting order is the types,
        // then the target type, then the target id.
        return find(Query.select().where(clause, Stream.concat(permissionType.stream(), Stream.<Serializable>of(type, target)).toArray(Object[]::new)));
    }

    @Override
    public boolean exists(List<PermissionType> permissionType, PermissionTargetType type, String target) {
        String clause = "PERMISSION_TYPE IN (" + permissionType.stream().map(pt -> "?").collect(Collectors.joining(", ")) + ") AND PERMISSION_TARGET_TYPE = ? AND TARGET_ID = ?";
        // Same clause and parameters as get, but it counts the matches and returns true for one or
        // more.
        return count(Query.select().where(clause, Stream.concat(permissionType.stream(), Stream.<Serializable>of(type, target)).toArray(Object[]::new))) > 0;
    }
}
