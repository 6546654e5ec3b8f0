// Stand-in for the Parse SDK's query: finds, counts and gets rows of one class in the in-process
// cloud (ParseCloud). The cache policy is kept as a plain setting; every call reads the cloud.
package com.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery {
    public enum CachePolicy { NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE }

    private final String className;
    private final Map<String, Object> equalTo = new HashMap<String, Object>();
    private CachePolicy cachePolicy = CachePolicy.NETWORK_ONLY;
    /**
     * -1 means no limit; Parse's server answers at most 100 rows when none is set.
     */
    private int limit = -1;
    private boolean descending;
    private boolean ordered;

    public ParseQuery(String className) {
        this.className = className;
    }

    public void whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
    }

    public void orderByAscending(String key) {
        orderBy(key, false);
    }

    public void orderByDescending(String key) {
        orderBy(key, true);
    }

    // Only the creation time is ordered on.
    private void orderBy(String key, boolean descending) {
        if (!"createdAt".equals(key)) {
            throw new IllegalArgumentException("cannot order by " + key);
        }
        this.ordered = true;
        this.descending = descending;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public List<ParseObject> find() throws ParseException {
        List<ParseCloud.Row> rows = matching();
        // Without an order, rows come in the order the cloud created them, which Parse's server
        // does not promise.
        if (ordered) {
            Collections.sort(rows, new Comparator<ParseCloud.Row>() {
                public int compare(ParseCloud.Row a, ParseCloud.Row b) {
                    return descending ? b.createdAt.compareTo(a.createdAt) : a.createdAt.compareTo(b.createdAt);
                }
            });
        }
        List<ParseObject> found = new ArrayList<ParseObject>();
        for (ParseCloud.Row row : rows) {
            if (limit >= 0 && found.size() >= limit) {
                break;
            }
            found.add(ParseObject.fromRow(className, row));
        }
        return found;
    }

    public int count() throws ParseException {
        return matching().size();
    }

    public ParseObject get(String objectId) throws ParseException {
        return ParseObject.fromRow(className, ParseCloud.find(className, objectId));
    }

    public void cancel() {
    }

    public void clearCachedResult() {
    }

    public static void clearAllCachedResults() {
    }

    private List<ParseCloud.Row> matching() throws ParseException {
        List<ParseCloud.Row> rows = new ArrayList<ParseCloud.Row>();
        synchronized (ParseCloud.class) {
            for (ParseCloud.Row row : ParseCloud.rows(className)) {
                boolean match = true;
                for (Map.Entry<String, Object> e : equalTo.entrySet()) {
                    match &= e.getValue().equals(row.fields.get(e.getKey()));
                }
                if (match) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
