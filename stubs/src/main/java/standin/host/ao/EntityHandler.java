/*
 * The host stand-in's ActiveObjects over H2: the behaviour of one entity, a java.lang.reflect.Proxy
 * over its interface holding one row. Getters read the row's values (a primitive getter on a NULL
 * column gives 0 or false), setters change them, save() writes the changed columns back; equals,
 * hashCode and toString go by entity type and primary key.
 */
package standin.host.ao;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class EntityHandler implements InvocationHandler {

    private final H2ActiveObjects ao;
    final EntityTable table;
    private final Map<String, Object> values;
    private final Set<String> changed = new LinkedHashSet<>();

    EntityHandler(H2ActiveObjects ao, EntityTable table, Map<String, Object> values) {
        this.ao = ao;
        this.table = table;
        this.values = values;
    }

    Object id() {
        return values.get(table.primaryKey);
    }

    static EntityHandler of(Object entity) {
        return (EntityHandler) Proxy.getInvocationHandler(entity);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            switch (name) {
                case "equals":
                    return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                            && Proxy.getInvocationHandler(args[0]) instanceof EntityHandler
                            && of(args[0]).table.type == table.type && Objects.equals(of(args[0]).id(), id());
                case "hashCode":
                    return Objects.hash(table.type.getName(), id());
                default:
                    return table.type.getSimpleName() + " {" + table.primaryKey + " = " + id() + "}";
            }
        }
        if (name.equals("save") && method.getParameterCount() == 0) {
            ao.update(table, values, changed);
            changed.clear();
            return null;
        }
        String column = table.columns.get(method);
        // RawEntity's own methods, such as getEntityManager, getEntityType and the property change
        // listeners, have no column and end here with UnsupportedOperationException, where
        // ActiveObjects answers them.
        if (column == null) {
            throw new UnsupportedOperationException(method.toString());
        }
        if (method.getParameterCount() == 0) {
            Object value = values.get(column);
            Class<?> type = method.getReturnType();
            return value == null && type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : value;
        }
        values.put(column, args[0]);
        changed.add(column);
        return null;
    }
}
