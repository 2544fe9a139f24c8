// Stand-in for the Firebase Realtime Database client (not served here): only the members this project calls.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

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

    // An object fills a new bean through its no-arg constructor and the String setters named after its members.
    public <T> T getValue(Class<T> type) {
        try {
            T bean = type.getConstructor().newInstance();
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String name = it.next();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                try {
                    type.getMethod(setter, String.class).invoke(bean, o.get(name).toString());
                } catch (NoSuchMethodException ignored) {
                    // Members the bean has no setter for are skipped.
                }
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException("Cannot convert " + key + " to " + type.getName(), e);
        }
    }
}
