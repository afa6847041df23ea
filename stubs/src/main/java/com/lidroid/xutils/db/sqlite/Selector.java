// Stand-in for xUtils 2 Selector: builds a parameterised SELECT over one bean table.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Selector {
    private static final Pattern OPS = Pattern.compile("(?i)=|!=|like");
    private final Class<?> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    private int limit = -1;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String column, String op, Object value) {
        return add("", column, op, value);
    }

    public Selector or(String column, String op, Object value) {
        return add(" OR ", column, op, value);
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orders.add(quote(column) + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return type;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    public String toSql(String table) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table));
        if (where.length() > 0) sql.append(" WHERE ").append(where);
        if (!orders.isEmpty()) sql.append(" ORDER BY ").append(String.join(", ", orders));
        if (limit >= 0) sql.append(" LIMIT ").append(limit);
        return sql.toString();
    }

    private Selector add(String joiner, String column, String op, Object value) {
        if (!OPS.matcher(op.trim()).matches()) throw new IllegalArgumentException("operator " + op);
        if (where.length() > 0) where.append(joiner);
        if (value == null) {
            where.append(quote(column)).append(op.trim().equals("=") ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(quote(column)).append(' ').append(op.trim()).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
