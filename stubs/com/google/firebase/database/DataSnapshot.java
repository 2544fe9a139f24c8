// Stand-in for the Firebase Realtime Database client (not served here): only the members this project calls.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A node of the JSON tree: an object's members or an array's non-null items are its children. */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                children.add(new DataSnapshot(k, o.opt(k)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                if (!a.isNull(i)) children.add(new DataSnapshot(String.valueOf(i), a.opt(i)));
            }
        }
        return children;
    }

    // An object fills a new bean through its no-arg constructor, then setters or public fields by name.
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null || value == JSONObject.NULL) return null;
        if (!(value instanceof JSONObject)) return (T) convert(value, type);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String name = it.next();
                set(bean, name, o.get(name));
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException("Cannot convert " + key + " to " + type.getName(), e);
        }
    }

    private static void set(Object bean, String name, Object v) throws Exception {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                m.invoke(bean, convert(v, m.getParameterTypes()[0]));
                return;
            }
        }
        try {
            Field f = bean.getClass().getField(name);
            f.set(bean, convert(v, f.getType()));
        } catch (NoSuchFieldException ignored) {
            // Members the bean does not have are skipped.
        }
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == JSONObject.NULL) return null;
        if (type == String.class) return v.toString();
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
        }
        return v;
    }
}
