/*
 * Prepares the on-device copy of the image database that DbBase opens. Initialize checks whether
 * the file at DB_PATH opens read-only and reports version DB_VERSION. If not, it writes the
 * data.dat asset there, XORing each byte with key bytes read from data.key. SQLiteOpenHelper then
 * opens that file by name; onCreate and onUpgrade do nothing because the schema and rows come from
 * the copy.
 */
package net.zensavan.htd.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.zensavan.htd.lib.App;

public class DbHelper extends SQLiteOpenHelper {
	private static final String KEY_NAME = "data.key";
	private static final String DB_ASSETS_PATH = "data.dat";
	private static final int KEY_SIZE = 64;
	private static final int DB_VERSION = 11;
	private static final int DB_FILES_COPY_BUFFER_SIZE = 8192;
	private static final String DB_NAME = "IMAGEDB.s3db";
	public static String TABLE_CATALOG = "catalog";
	public static String TABLE_LESSONS = "lessons";

	public static String ID = "id";
	public static String NAME = "name";
	public static String SIZE = "size";
	public static String IMG = "img";
	public static String FILE_NAME = "filename";
	public static String CATALOG_ID = "catalogid";

	/**
	 * Computed when the class is first loaded, so App's context must be available before any
	 * DbHelper member is touched.
	 */
	private static final String DB_FOLDER = App.getContext().getDatabasePath(DB_NAME).getParent() + "/";
	private static final String DB_PATH = DB_FOLDER + DB_NAME;

	public DbHelper(Context con) {
		super(con, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void Initialize() throws Exception {
		// Copies only when the check fails, so an existing file with the expected version is kept
		// as it is.
		if (isInitialized() == false) {
			copyInitialDBFromAssets();
		}
	}

	private static boolean isInitialized() {
		SQLiteDatabase checkDB = null;
		Boolean correctVersion = false;
		try {
			// A missing or unreadable file raises SQLiteException and leaves checkDB null, so the
			// method returns false; a file with another version also returns false and is
			// overwritten.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY);
			correctVersion = checkDB.getVersion() == DB_VERSION;
		} catch (SQLiteException e) {
			Log.w("lol", e.getMessage());
		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}
		return checkDB != null && correctVersion == true;
	}

	private static byte[] readKey() {
		InputStream key = null;
		// A single read fills up to KEY_SIZE bytes; errors are printed and the array is returned
		// anyway.
		byte[] result = new byte[KEY_SIZE];
		try {
			key = new BufferedInputStream(App.getContext().getAssets()
					.open(KEY_NAME), KEY_SIZE);
			key.read(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (key != null) {
					key.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// copies the database from the assets, XOR-decoding it with the key
	private static void copyInitialDBFromAssets() throws Exception {
		InputStream inStream = null;
		OutputStream outStream = null;
		boolean writeFailed = false;
		byte[] key = readKey();
		try {
			inStream = new BufferedInputStream(App.getContext().getAssets()
					.open(DB_ASSETS_PATH), DB_FILES_COPY_BUFFER_SIZE);
			File dbDirectory = new File(DB_FOLDER);
			if (!dbDirectory.exists()) {
				dbDirectory.mkdir();
			}
			outStream = new BufferedOutputStream(new FileOutputStream(DB_PATH),
					DB_FILES_COPY_BUFFER_SIZE);
			byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
			int counter = 0;
			int length;
			// counter keeps running across buffer refills, so the key position carries on: the
			// first byte of the second 8192-byte chunk uses key[8192 % 64], which is key[0], and
			// byte 70 uses key[6].
			while ((length = inStream.read(buffer)) > 0) {
				for (int i = 0; i < length; i++) {
					buffer[i] = (byte) (buffer[i] ^ key[counter
							% key.length]);
					counter++;
				}
				outStream.write(buffer, 0, length);
			}
			outStream.flush();
		} catch (IOException e) {
			// Only an IOException marks the copy as failed, while errors on closing are just
			// printed. The exception thrown after cleanup reaches Aff, which prints it.
			Log.e("lol", e.getMessage());
			writeFailed = true;
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (writeFailed == true) {
			throw new Exception("No write db");
		}
	}
}
