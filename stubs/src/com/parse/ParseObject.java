// Stand-in for the Parse SDK's object: a local copy of one cloud row (ParseCloud), whose changes
// reach the cloud on save; increments are added to the stored value at save time.
package com.parse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ParseObject {
    private final String className;
    private String objectId;
    private Date createdAt;
    private final Map<String, Object> fields = new HashMap<String, Object>();
    private final Map<String, Object> dirty = new HashMap<String, Object>();
    private final Map<String, Number> increments = new HashMap<String, Number>();

    public ParseObject(String className) {
        this.className = className;
    }

    static ParseObject fromRow(String className, ParseCloud.Row row) {
        ParseObject object = new ParseObject(className);
        object.takeRow(row);
        return object;
    }

    private void takeRow(ParseCloud.Row row) {
        synchronized (ParseCloud.class) {
            fields.clear();
            fields.putAll(row.fields);
        }
        objectId = row.objectId;
        createdAt = row.createdAt;
        dirty.clear();
        increments.clear();
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
        dirty.put(key, value);
        increments.remove(key);
    }

    public void increment(String key) {
        Number old = increments.get(key);
        increments.put(key, old == null ? 1 : old.intValue() + 1);
        fields.put(key, getInt(key) + 1);
    }

    public Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = fields.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public Date getDate(String key) {
        Object value = fields.get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public void save() throws ParseException {
        ParseCloud.Row row;
        if (objectId == null) {
            Map<String, Object> all = new HashMap<String, Object>(fields);
            row = ParseCloud.create(className, all);
        } else {
            row = ParseCloud.update(className, objectId, dirty, increments);
        }
        takeRow(row);
    }

    public void saveInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                ParseException error = null;
                try {
                    save();
                } catch (ParseException e) {
                    error = e;
                }
                if (callback != null) {
                    // Parse calls back on the main thread; this stub calls back on the saving
                    // thread, so the callback runs without idling the main looper.
                    callback.done(error);
                }
            }
        }).start();
    }

    public void delete() throws ParseException {
        ParseCloud.delete(className, objectId);
    }
}
