// A small stand-in for the xUtils 2 Selector, written from this app's calls.
package com.lidroid.xutils.db.sqlite;

/** A query on one entity's table: where/and add terms to this selector, orderBy sets the order. */
public class Selector {
    private final Class<?> entityType;
    private final WhereBuilder where = new WhereBuilder();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY text, or null. */
    public String getOrderBy() {
        return orderBy;
    }
}
