/*
 * A HashMap in which every column added through Builder maps to its own name. Adding a column
 * twice leaves one entry.
 */
package com.zenlalio.android.health.provider;

import java.util.HashMap;

/**
 * A projection map for SQLiteQueryBuilder: each column maps to itself.
 */
public class ProjectionMap extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProjectionMap mMap = new ProjectionMap();

        public Builder add(String column) {
            mMap.put(column, column);
            return this;
        }

        /**
         * Returns the builder's own map, so any add after build still changes it.
         */
        public ProjectionMap build() {
            return mMap;
        }
    }
}
