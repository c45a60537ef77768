/*
 * Stores header fields as one flat list that alternates name and value, so field i's name is at 2i
 * and its value at 2i+1. Names compare without case. get returns the last value for a name, values
 * returns all of them in order, and names lists each distinct name once in first-seen order.
 * Headers copies the Builder's list when built, and newBuilder copies it back for edits.
 */
package com.sina.weibo.net.httpclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Header fields in order; names compare without case.
 */
public final class Headers {
    private final List<String> namesAndValues;

    private Headers(Builder builder) {
        this.namesAndValues = new ArrayList<>(builder.namesAndValues);
    }

    public String get(String name) {
        // Scans backward from the last name, so with "A: 1" then "a: 2", get("A") returns "2".
        for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
            if (same(name, namesAndValues.get(i))) {
                return namesAndValues.get(i + 1);
            }
        }
        return null;
    }

    public int size() {
        // Each field takes two slots, so a list of 6 entries holds 3 fields.
        return namesAndValues.size() / 2;
    }

    public String name(int index) {
        return namesAndValues.get(index * 2);
    }

    public String value(int index) {
        return namesAndValues.get(index * 2 + 1);
    }

    public List<String> names() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < namesAndValues.size(); i += 2) {
            String name = namesAndValues.get(i);
            boolean seen = false;
            for (String n : result) {
                // A linear check keeps the first spelling: names "Host" then "host" give just
                // ["Host"].
                if (same(n, name)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                result.add(name);
            }
        }
        return Collections.unmodifiableList(result);
    }

    public List<String> values(String name) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < namesAndValues.size(); i += 2) {
            if (same(name, namesAndValues.get(i))) {
                result.add(namesAndValues.get(i + 1));
            }
        }
        return Collections.unmodifiableList(result);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.namesAndValues.addAll(namesAndValues);
        return builder;
    }

    private static boolean same(String a, String b) {
        // Two null names count as equal, and a null name matches no non-null one.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < namesAndValues.size(); i += 2) {
            sb.append(namesAndValues.get(i)).append(": ").append(namesAndValues.get(i + 1)).append('\n');
        }
        return sb.toString();
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>();

        public Builder add(String name, String value) {
            namesAndValues.add(name);
            // A null value is stored as an empty string, so values are never null, though a name
            // may be.
            namesAndValues.add(value == null ? "" : value);
            return this;
        }

        public Builder set(String name, String value) {
            removeAll(name);
            return add(name, value);
        }

        public Builder setAll(Map<String, List<String>> map) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                // Each key first clears existing fields of that name, so the map's values replace
                // old ones; a null list only removes the name.
                removeAll(entry.getKey());
                if (entry.getValue() != null) {
                    for (String value : entry.getValue()) {
                        add(entry.getKey(), value);
                    }
                }
            }
            return this;
        }

        public Builder removeAll(String name) {
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (same(name, namesAndValues.get(i))) {
                    namesAndValues.remove(i);
                    namesAndValues.remove(i);
                    // After a pair is removed, the next pair moves into slot i, so i steps back 2
                    // and the loop's +2 checks that slot again.
                    i -= 2;
                }
            }
            return this;
        }

        public Headers build() {
            return new Headers(this);
        }
    }
}
