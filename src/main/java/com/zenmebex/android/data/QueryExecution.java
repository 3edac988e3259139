package com.zenmebex.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

/**
 * One provider query: the FROM clause with its joins and the GROUP BY that a provider's
 * prepareQuery builds, run with the caller's projection, selection and order.
 */
public class QueryExecution {
    private final String[] projection;
    private final StringBuilder tables = new StringBuilder();
    private String groupBy;

    public QueryExecution(String[] projection) {
        this.projection = projection;
    }

    /**
     * Call this before any join, because the table text is joined in call order with no separator.
     */
    public void appendFrom(String table) {
        tables.append(table);
    }

    public void appendJoin(String table, String criteria) {
        tables.append(" JOIN ").append(table).append(" ON ").append(criteria);
    }

    public void appendLeftOuterJoin(String table, String criteria) {
        tables.append(" LEFT OUTER JOIN ").append(table).append(" ON ").append(criteria);
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    /**
     * True when the projection holds exactly this column expression.
     */
    public boolean isProjecting(String column) {
        // A null projection, meaning all columns, matches no column here.
        return projection != null && Arrays.asList(projection).contains(column);
    }

    public Cursor execute(SQLiteDatabase database, String selection, String[] selectionArgs, String sortOrder, String limit) {
        // HAVING is always null, and groupBy stays null unless setGroupBy was called.
        return database.query(tables.toString(), projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
    }
}
