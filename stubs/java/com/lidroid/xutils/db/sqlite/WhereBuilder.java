// Stand-in for xUtils' WhereBuilder (com.lidroid.xutils.db.sqlite.WhereBuilder): one "column op value"
// condition, b(..) builds it. The value is kept apart and bound as a parameter.
// xUtils 2 is not served on Maven Central.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private static final List<String> OPERATORS = Arrays.asList(
            "=", "!=", "<>", "<", ">", "<=", ">=", "LIKE", "like");

    private final String column;
    private final String op;
    private final Object value;

    private WhereBuilder(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
    }

    public static WhereBuilder b(String column, String op, Object value) {
        String o = op == null ? "=" : op.trim();
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        return new WhereBuilder(column, o, value);
    }

    /** The condition with a placeholder for the value ("col" = ?, or "col" IS NULL). */
    public String toSql() {
        String quoted = "\"" + column.replace("\"", "") + "\"";
        if (value == null) {
            return quoted + ("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        }
        return quoted + " " + op + " ?";
    }

    /** The value to bind to the placeholder of toSql (none when it is null). */
    public String[] getArgs() {
        if (value == null) {
            return new String[0];
        }
        if (value instanceof Boolean) {
            return new String[]{(Boolean) value ? "1" : "0"};
        }
        if (value instanceof java.util.Date) {
            return new String[]{String.valueOf(((java.util.Date) value).getTime())};
        }
        return new String[]{String.valueOf(value)};
    }
}
