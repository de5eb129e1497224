/*
 * This stub reads and writes bean properties only through getters and setters, and ignores public
 * fields and mapping annotations such as @Exclude, unlike the Firebase SDK, whose mapper also uses
 * public fields and honours those annotations.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts between app values and the JSON nodes of the local tree, the way the real database's
 * mapper names things: a getter getX or isX gives property x (first letter lower-cased), a
 * setter setX takes property x.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    /**
     * A String, Boolean, Number or JSONObject for value; null for null and for an empty map or
     * list.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Number) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        JSONObject object = new JSONObject();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toNode(entry.getValue()));
                }
            } else if (value instanceof Collection) {
                int index = 0;
                for (Object item : (Collection<?>) value) {
                    object.put(String.valueOf(index++), toNode(item));
                }
            } else {
                for (Method method : value.getClass().getMethods()) {
                    String property = getterProperty(method);
                    if (property != null) {
                        object.put(property, toNode(method.invoke(value)));
                    }
                }
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new DatabaseException("Failed to convert " + value.getClass().getName(), e);
        }
        return object.length() == 0 ? null : object;
    }

    /**
     * node (as made by toNode) as type: strings, numbers and booleans convert directly; other
     * types are beans.
     */
    @SuppressWarnings("unchecked")
    static <T> T fromNode(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        try {
            if (type == String.class) {
                // Any node, number or boolean included, becomes its text here when read as String,
                // unlike the Firebase SDK, which throws a DatabaseException when a non-string
                // value is read as String.
                return (T) node.toString();
            } else if (type == int.class || type == Integer.class) {
                return (T) Integer.valueOf(((Number) node).intValue());
            } else if (type == long.class || type == Long.class) {
                return (T) Long.valueOf(((Number) node).longValue());
            } else if (type == double.class || type == Double.class) {
                return (T) Double.valueOf(((Number) node).doubleValue());
            } else if (type == float.class || type == Float.class) {
                return (T) Float.valueOf(((Number) node).floatValue());
            } else if (type == boolean.class || type == Boolean.class) {
                return (T) node;
            }
            JSONObject object = (JSONObject) node;
            Map<String, Method> setters = new HashMap<>();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3
                        && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    setters.put(decapitalize(name.substring(3)), method);
                }
            }
            T bean = type.getDeclaredConstructor().newInstance();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Method setter = setters.get(key);
                if (setter != null) {
                    setter.invoke(bean, fromNode(object.opt(key), setter.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ClassCastException | IllegalArgumentException | ReflectiveOperationException e) {
            throw new DatabaseException("Failed to convert value to " + type.getName(), e);
        }
    }

    /** Property named by a public no-arg getter, or null if method is none. */
    private static String getterProperty(Method method) {
        if (method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())
                || method.getParameterTypes().length != 0 || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
