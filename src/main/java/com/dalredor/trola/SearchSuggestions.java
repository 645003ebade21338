/*
 * Serves station search suggestions to the system search framework from the local database. query
 * rejects any selection, arguments or sort order, then passes the typed text to getSuggestions.
 * That needs at least two characters before getData opens the database on first use and copies up
 * to five rows into a four-column suggestion cursor. Shortcut URIs are matched but answered by
 * refreshShortcut, and every write method throws, so the provider is read-only.
 */
package com.dalredor.trola;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

public class SearchSuggestions extends ContentProvider {
	public static String AUTHORITY = "postaje";
	private static final String TAG = "SearchSuggestions";

	// UriMatcher stuff
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	/**
	 * Built once when the class loads, after AUTHORITY, which is declared above it and so is
	 * already set.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	/**
	 * Null until openDatabase runs, so every database use goes through that method first.
	 */
	DataBaseHelper myDbHelper;

	private static final String[] COLUMNS = { "_id",
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY,
				SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT
				+ "/*", SHORTCUT_REFRESH);
		return matcher;
	}

	@Override
	public boolean onCreate() {
		myDbHelper = null;
		return true;
	}

	/**
	 * Runs on the first query, not in onCreate, which leaves the helper null; synchronized, as
	 * queries come on several binder threads. An IOException becomes an Error, which callers of
	 * query do not catch.
	 */
	private synchronized void openDatabase() {
		if (myDbHelper == null) {
			myDbHelper = new DataBaseHelper(this.getContext());
			try {
				myDbHelper.createDataBase();
				myDbHelper.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Validate the requested uri
		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allowed for "
					+ uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException(
					"selectionArgs not allowed for " + uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for "
					+ uri);
		}
		Cursor suggestions;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			String query = null;
			// The suggest path is itself one segment, so a second segment means text was typed;
			// .../search_suggest_query/center gives "center".
			if (uri.getPathSegments().size() > 1) {
				query = uri.getLastPathSegment().toLowerCase();
			}
			suggestions = getSuggestions(query, projection);
			break;
		case SHORTCUT_REFRESH:
			String shortcutId = null;
			if (uri.getPathSegments().size() > 1) {
				shortcutId = uri.getLastPathSegment();
			}
			suggestions = refreshShortcut(shortcutId, projection);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return suggestions;
	}

	private MatrixCursor getData(String filter) {
		openDatabase();
		MatrixCursor matrix = new MatrixCursor(COLUMNS);
		// Asks the helper for rows matching the filter, with a limit of five; column 0 is read as
		// the numeric id and column 1 as the second line of text.
		Cursor cursor = myDbHelper.getPostaje(filter, 5);
		if (cursor.moveToFirst()) {
			do {
				// The id is zero-padded to three digits for both the title and the intent data, so
				// id 7 becomes "007" and 123 stays "123".
				matrix.addRow(new Object[] {
						cursor.getInt(0),
						String.format("%03d", cursor.getInt(0)),
						cursor.getString(1),
						String.format("%03d", cursor.getInt(0)) });
			} while (cursor.moveToNext());
		} else {
			// No matching rows yields null rather than an empty cursor.
			matrix = null;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return matrix;
	}

	private Cursor getSuggestions(final String filter, String[] projection) {

		String processedFilter = (filter == null) ? "" : filter.toLowerCase();

		Cursor suggestions;
		// Needs at least two characters: "a" returns null with no database work, while "ab"
		// reaches getData.
		if (processedFilter.length() > 1) {
			suggestions = getData(processedFilter);
		} else {
			suggestions = null;
		}
		return suggestions;
	}

	private Cursor refreshShortcut(String shortcutId, String[] projection) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUT_REFRESH:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts, deletes and updates all throw, since suggestions are only read.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
