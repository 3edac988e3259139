/*
 * Implements query, insert, update and delete once for the gathering-scoped providers. Subclasses
 * supply a URI matcher and a primary table name, and may add replace-on-insert, extra query joins
 * or their own change notification. Each call matches the URI and reads the gathering id from it.
 * It then opens that gathering's database through a shared cache, narrows row URIs to one _id,
 * runs the statement and notifies the URI's observers when rows changed.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Base of the gathering-scoped providers. URIs have the form gatherings/#/table[/#]: each gathering
 * has its own SQLite database, created from assets/schema.sql. Match code 1 is the collection and
 * 2 a single row, narrowed to the primary table's _id. A "limit" query parameter limits a query.
 */
public abstract class AbstractProvider extends ContentProvider {
    /**
     * Shared by all subclasses and guarded by synchronizing on itself. An open helper is made once
     * per database file and is never removed here.
     */
    private static final Map<String, SQLiteOpenHelper> DATABASES = new HashMap<>();

    abstract UriMatcher getUriMatcher();

    abstract String getPrimaryTableName();

    boolean insertOrReplace() {
        return false;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    long getGatheringId(Uri uri) {
        // Segment 1 of the path is the gathering id: for gatherings/7/events/3 the segments are
        // gatherings, 7, events and 3, giving 7.
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    SQLiteDatabase getDatabase(long gatheringId) {
        final Context context = getContext();
        String name = "gathering_" + gatheringId + ".db";
        synchronized (DATABASES) {
            // Keyed by file path, so that every provider of the gathering shares one connection.
            return DATABASES.computeIfAbsent(context.getDatabasePath(name).getPath(), path -> new SQLiteOpenHelper(context, name, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // schema.sql is split at every ';' and each non-blank piece runs as one
                    // statement, in file order. The empty text after the last ';' is skipped, and
                    // a statement must not contain ';' itself.
                    try (Scanner statements = new Scanner(context.getAssets().open("schema.sql"), "UTF-8").useDelimiter(";")) {
                        while (statements.hasNext()) {
                            String statement = statements.next();
                            if (!statement.trim().isEmpty()) db.execSQL(statement);
                        }
                    } catch (IOException e) {
                        // onCreate cannot throw the checked IOException, so an unreadable schema
                        // makes opening the database fail.
                        throw new IllegalStateException(e);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }).getWritableDatabase();
        }
    }

    void prepareQuery(QueryExecution queryExecution) {
        queryExecution.appendFrom(getPrimaryTableName());
    }

    private int match(Uri uri) {
        int code = getUriMatcher().match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI: " + uri);
        return code;
    }

    private String whereRow(int code, String selection) {
        // For row URIs the table-qualified _id test is ANDed onto the caller's selection, e.g.
        // "name = ?" becomes "(name = ?) AND (events._id = ?)". The table name keeps _id
        // unambiguous when a subclass joins other tables.
        return code == 2 ? DatabaseUtils.concatenateWhere(selection, getPrimaryTableName() + "._id = ?") : selection;
    }

    private String[] argsRow(int code, Uri uri, String[] selectionArgs) {
        // The row id goes after the caller's arguments, to match the placeholder that whereRow
        // appended last.
        return code == 2 ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        QueryExecution queryExecution = new QueryExecution(projection);
        prepareQuery(queryExecution);
        Cursor cursor = queryExecution.execute(getDatabase(getGatheringId(uri)), whereRow(code, selection),
                argsRow(code, uri, selectionArgs), sortOrder, uri.getQueryParameter("limit"));
        // The cursor watches its own URI, so a later notifyChange from insert, update or delete
        // reaches its observers.
        cursor.setNotificationUri(getContentResolver(), uri);
        return cursor;
    }

    /**
     * A single-row URI gives the new row its _id.
     */
    long insert(int uriMatcherCode, Uri uri, ContentValues contentValues) {
        // Works on a copy, so adding _id leaves the caller's values unchanged; null values become
        // an empty set.
        ContentValues values = contentValues == null ? new ContentValues() : new ContentValues(contentValues);
        if (uriMatcherCode == 2) values.put("_id", ContentUris.parseId(uri));
        SQLiteDatabase database = getDatabase(getGatheringId(uri));
        // Both calls return -1 when the row cannot be stored. replace removes a conflicting row
        // first instead of failing on it.
        return insertOrReplace()
                ? database.replace(getPrimaryTableName(), null, values)
                : database.insert(getPrimaryTableName(), null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long id = insert(code, uri, values);
        // A failed insert returns null and notifies no one.
        if (id == -1) return null;
        notifyChange(code, uri);
        // A row URI already names the new row, so gatherings/7/assigned_events/42 comes back as
        // is. A collection URI gets the new row id appended.
        return code == 2 ? uri : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values,
                whereRow(code, selection), argsRow(code, uri, selectionArgs));
        // Observers are told only when rows actually changed, which spares reloads after updates
        // or deletes that matched nothing.
        if (count > 0) notifyChange(code, uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(),
                whereRow(code, selection), argsRow(code, uri, selectionArgs));
        if (count > 0) notifyChange(code, uri);
        return count;
    }

    void notifyChange(int uriMatcherCode, Uri uri) {
        // The match code is ignored here; it is passed so that a subclass can notify differently
        // per code.
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Narrows a selection to rows with no local change waiting for upload.
     */
    String addDirtyAtCondition(String selection) {
        // Example: a null selection becomes just dirty_at IS NULL, and "kind = ?" becomes "(kind =
        // ?) AND (dirty_at IS NULL)".
        return DatabaseUtils.concatenateWhere(selection, "dirty_at IS NULL");
    }
}
