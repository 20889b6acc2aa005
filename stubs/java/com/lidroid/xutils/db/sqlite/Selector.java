// Stand-in for xUtils' Selector (com.lidroid.xutils.db.sqlite.Selector): a query on one entity table;
// from(..) starts it, where(..) sets the condition, orderBy(..) the order, limit(..) the limit.
// xUtils 2 is not served on Maven Central.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private boolean desc;
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        this.orderBy = column;
        this.desc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    /** The ORDER BY / LIMIT tail of the query, or "" when neither is set. */
    public String tailSql() {
        StringBuilder sb = new StringBuilder();
        if (orderBy != null) {
            sb.append(" ORDER BY \"").append(orderBy.replace("\"", "")).append('"').append(desc ? " DESC" : " ASC");
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }
}
