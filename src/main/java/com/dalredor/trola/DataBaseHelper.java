package com.dalredor.trola;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The station database, built from the SQL asset postaje.sql: table postaje (_id, ime, lat, lng
 * in microdegrees, center) and table priljubljene with the ids of the default favourites.
 * Statements in the asset end with ";" at the end of a line.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "postaje.db";
	private static final String DB_SQL = "postaje.sql";
	private static final int DB_VERSION = 1;

	private final Context myContext;
	private SQLiteDatabase myDataBase;
	/** The SQL that createDataBase read, run by onCreate. */
	private String sql;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		myContext = context;
	}

	/** True when the database file exists. */
	public boolean checkDataBase() {
		return myContext.getDatabasePath(DB_NAME).exists();
	}

	/** True when the database exists but was built by an older version. */
	public boolean isNewVersion() {
		if (!checkDataBase()) {
			return false;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return db.getVersion() < DB_VERSION;
		} finally {
			db.close();
		}
	}

	/** Builds the database from the SQL asset, unless it is there already. */
	public void createDataBase() throws IOException {
		if (!checkDataBase()) {
			sql = readSql();
			getWritableDatabase();
		}
	}

	public void openDataBase() throws SQLException {
		myDataBase = getReadableDatabase();
	}

	@Override
	public synchronized void close() {
		myDataBase = null;
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			if (sql == null) {
				sql = readSql();
			}
		} catch (IOException e) {
			throw new SQLException("Unable to read " + DB_SQL, e);
		}
		for (String statement : sql.split(";\\s*\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS postaje");
		db.execSQL("DROP TABLE IF EXISTS priljubljene");
		onCreate(db);
	}

	private String readSql() throws IOException {
		InputStream in = myContext.getAssets().open(DB_SQL);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private SQLiteDatabase db() {
		if (myDataBase == null) {
			openDataBase();
		}
		return myDataBase;
	}

	/** Copies the default favourites into the preferences, ids padded to three digits. */
	public void copyPriljubljene() {
		Cursor c = db().rawQuery("SELECT p._id, p.ime, p.center FROM priljubljene f "
				+ "JOIN postaje p ON p._id = f._id ORDER BY f.rowid", null);
		try {
			while (c.moveToNext()) {
				SharedPrefsUtils.addPriljubljena(myContext, String.format("%03d", c.getInt(0)),
						c.getString(1), c.getInt(2));
			}
		} finally {
			c.close();
		}
	}

	/** Columns _id, ime of at most limit stations whose name or number matches the filter. */
	public Cursor getPostaje(String filter, int limit) {
		return db().rawQuery("SELECT _id, ime FROM postaje WHERE lower(ime) LIKE ? "
				+ "OR CAST(_id AS TEXT) LIKE ? ORDER BY ime, _id LIMIT ?",
				new String[] { "%" + filter + "%", filter.replaceFirst("^0+", "") + "%",
						String.valueOf(limit) });
	}

	/** Columns _id, ime, lat, lng of one station. */
	public Cursor getPostajaKoordinate(String id) {
		return db().rawQuery("SELECT _id, ime, lat, lng FROM postaje WHERE _id = ?",
				new String[] { id });
	}

	/** Columns _id, ime, lat, lng of every station that has a location. */
	public Cursor getPostajeKoordinate() {
		return db().rawQuery("SELECT _id, ime, lat, lng FROM postaje WHERE lat != 0 AND lng != 0",
				null);
	}

	public boolean isCenter(String id) {
		return exists("SELECT _id FROM postaje WHERE _id = ? AND center = 1", id);
	}

	public boolean isKoordinate(String id) {
		return exists("SELECT _id FROM postaje WHERE _id = ? AND lat != 0 AND lng != 0", id);
	}

	private boolean exists(String sql, String id) {
		Cursor c = db().rawQuery(sql, new String[] { id });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
