/*
 * Reads from the database file that DbHelper copies into place: every catalog row, with random
 * locks drawn on each call, and single lesson images looked up by catalog and position.
 */
package net.zensavan.htd.lib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zensavan.htd.lib.App;

public class DbBase {
	SQLiteDatabase sdb;
	Random random;
	DbHelper helper;

	/**
	 * Opens the file through DbHelper with App's context; the list screen calls
	 * DbHelper.Initialize before it builds one.
	 */
	public DbBase() {
		random= new Random(); 
		helper = new DbHelper(App.getContext());
		sdb = helper.getReadableDatabase();
	}

	public List<Catalog> listCatalog() {
		List<Catalog> result = new ArrayList<Catalog>();
		Catalog cat;
		String raw_query;
		raw_query = "SELECT * FROM " + DbHelper.TABLE_CATALOG;
		Cursor c = sdb.rawQuery(raw_query, null);
		while (c.moveToNext()) {
			cat = new Catalog();
			cat.id = c.getInt(c.getColumnIndex(DbHelper.ID));
			cat.name = c.getString(c.getColumnIndex(DbHelper.NAME));
			cat.size = c.getInt(c.getColumnIndex(DbHelper.SIZE));
			cat.img = c.getBlob(c.getColumnIndex(DbHelper.IMG));
			result.add(cat);
		}
		c.close();
		// lock roughly 20% of the catalogs at random (at least a chance of 2 out of size)
		int size = result.size();
		// With 50 catalogs limit is 10, so each catalog locks when nextInt(50) is below 10; with
		// 7, 1.4 truncates to 1 and is raised to 2; a single catalog always locks. An empty list
		// never calls nextInt(0).
		int limit = (int) ((size / 100f) * 20);
		if (limit <= 1) {
			limit = 2;
		}
		int rdm;
		for (Catalog c1 : result) {
			rdm = random.nextInt(size);
			if (rdm < limit) {
				c1.lock = true;
			}
		}
		return result;
	}
	
	public Bitmap getLessonFromId(int catalogId, int step) {
		Bitmap result = null;
		String raw_query;
		// Catalog 7 with step 3 gives WHERE catalogid=7 LIMIT 1 OFFSET 3, the fourth matching row;
		// if no row is found, result stays null.
		raw_query = "SELECT * FROM " + DbHelper.TABLE_LESSONS + " WHERE " + DbHelper.CATALOG_ID
		+ "=" + Integer.toString(catalogId)
				+ " LIMIT 1 OFFSET " + Integer.toString(step);
		Cursor c = sdb.rawQuery(raw_query, null);
		byte [] bytes;
		if (c.moveToNext()) {
			bytes = c.getBlob(c.getColumnIndex(DbHelper.IMG));
			result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		c.close();
		return result;
	}
}
