// Stand-in for the Parse cloud itself: an in-process store of rows per class and of saved files,
// shared by everything in this process. Each row is kept as its own copy of the fields. A class
// named in unreachable (empty unless a test fills it) fails every request, as a lost connection.
package com.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every table and file lives in static maps guarded by this class's lock, so all reads and writes
 * are serialized and nothing outlasts the process. Rows of a class are kept in insertion order,
 * and a missing row or file raises OBJECT_NOT_FOUND.
 */
final class ParseCloud {
    static final class Row {
        final String objectId;
        final java.util.Date createdAt;
        final Map<String, Object> fields = new HashMap<String, Object>();

        Row(String objectId, java.util.Date createdAt) {
            this.objectId = objectId;
            this.createdAt = createdAt;
        }
    }

    private static final Map<String, Map<String, Row>> classes = new HashMap<String, Map<String, Row>>();
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static long lastCreated;
    static final Set<String> unreachable = ConcurrentHashMap.newKeySet();

    static synchronized Row create(String className, Map<String, Object> fields) throws ParseException {
        // Distinct, rising creation times keep createdAt orderings stable.
        lastCreated = Math.max(lastCreated + 1, System.currentTimeMillis());
        Row row = new Row(UUID.randomUUID().toString().replace("-", "").substring(0, 10), new java.util.Date(lastCreated));
        row.fields.putAll(fields);
        table(className).put(row.objectId, row);
        return row;
    }

    static synchronized Row update(String className, String objectId, Map<String, Object> fields, Map<String, Number> increments) throws ParseException {
        Row row = find(className, objectId);
        row.fields.putAll(fields);
        for (Map.Entry<String, Number> inc : increments.entrySet()) {
            Object old = row.fields.get(inc.getKey());
            long base = old instanceof Number ? ((Number) old).longValue() : 0;
            // Each increment is summed as a long but stored truncated to int, so totals beyond the
            // int range wrap here, unlike the Parse service.
            row.fields.put(inc.getKey(), (int) (base + inc.getValue().longValue()));
        }
        return row;
    }

    static synchronized void delete(String className, String objectId) throws ParseException {
        find(className, objectId);
        table(className).remove(objectId);
    }

    static synchronized Row find(String className, String objectId) throws ParseException {
        Row row = objectId == null ? null : table(className).get(objectId);
        if (row == null) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no " + className + " object with id " + objectId);
        }
        return row;
    }

    static synchronized List<Row> rows(String className) throws ParseException {
        return new ArrayList<Row>(table(className).values());
    }

    static synchronized String putFile(String name, byte[] data) {
        String stored = UUID.randomUUID() + "-" + name;
        files.put(stored, data.clone());
        return stored;
    }

    static synchronized byte[] getFile(String stored) throws ParseException {
        byte[] data = stored == null ? null : files.get(stored);
        if (data == null) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "file not in the cloud: " + stored);
        }
        return data.clone();
    }

    private static Map<String, Row> table(String className) throws ParseException {
        if (unreachable.contains(className)) {
            throw new ParseException(ParseException.CONNECTION_FAILED, "no connection to the cloud");
        }
        Map<String, Row> table = classes.get(className);
        if (table == null) {
            table = new LinkedHashMap<String, Row>();
            classes.put(className, table);
        }
        return table;
    }
}
