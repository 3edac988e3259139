package com.zenmebex.android.util;

import android.database.Cursor;

import java.text.ParseException;
import java.time.Instant;

/**
 * Reads the current row's columns by name.
 */
public class CursorHelper {
    private final Cursor cursor;

    public CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    private int index(String column) {
        return cursor.getColumnIndexOrThrow(column);
    }

    public String getString(String column) {
        return cursor.getString(index(column));
    }

    public long getLong(String column) {
        return cursor.getLong(index(column));
    }

    public int getInt(String column) {
        return cursor.getInt(index(column));
    }

    public boolean getBoolean(String column) {
        return cursor.getInt(index(column)) != 0;
    }

    /** An ISO 8601 instant, with or without milliseconds. */
    public Instant getInstant(String column) throws ParseException {
        String value = getString(column);
        try {
            return Instant.parse(value);
        } catch (RuntimeException e) {
            throw new ParseException(column + ": " + value, 0);
        }
    }
}
