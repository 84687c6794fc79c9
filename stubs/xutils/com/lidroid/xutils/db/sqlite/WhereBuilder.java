// A small stand-in for the xUtils 2 WhereBuilder, written from this app's calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause of "column op ?" terms joined by AND; values are bound as parameters. */
public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    /** A null value means IS NULL for "=" and IS NOT NULL for any other operator. */
    WhereBuilder and(String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('"').append(column).append('"');
        if (value == null) {
            clause.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            clause.append(' ').append(op).append(" ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    /** The clause without the WHERE keyword, or null when empty. */
    public String getClause() {
        return clause.length() == 0 ? null : clause.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
