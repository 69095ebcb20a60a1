/*
 * Checks the catalog database the app copies on its first start: listCatalog locks a fifth of the
 * catalogs but at least two, chosen with DbBase's random, and DbHelper.Initialize copies the
 * bundled file again only when the copy's version differs.
 */
package net.zensavan.htd.lib.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.Random;

import net.zensavan.htd.Launch;
import net.zensavan.htd.lib.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

	/** The copied database, after a first start of the app has copied it. */
	SQLiteDatabase copied() throws Exception {
		Launch.start();
		return SQLiteDatabase.openDatabase(App.getContext().getDatabasePath("IMAGEDB.s3db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	String locks() {
		// Replacing the random draws makes the locked rows predictable.
		DbBase db = new DbBase();
		// draws 0, 1, 2, ... so that exactly the first limit catalogs are locked
		db.random = new Random() {
			int next;

			@Override
			public int nextInt(int bound) {
				return next++ % bound;
			}
		};
		String result = "";
		for (Catalog cat : db.listCatalog()) {
			result += cat.lock ? "L" : "-";
		}
		return result;
	}

	@Test
	public void locksLimitOfSizeWithFloorOfTwo() throws Exception {
		SQLiteDatabase db = copied();
		// 5 catalogs: 20% is 1, raised to 2
		assertEquals("LL---", locks());
		for (int i = 0; i < 10; i++) {
			// Ten more rows raise the count to 15.
			db.execSQL("INSERT INTO catalog (name, size) VALUES ('more', 0)");
		}
		db.close();
		// 15 catalogs: 20% is 3
		assertEquals("LLL------------", locks());
	}

	@Test
	public void initializeCopiesAgainOnlyWhenVersionDiffers() throws Exception {
		SQLiteDatabase db = copied();
		db.execSQL("DELETE FROM catalog");
		// Same version: the emptied table stays empty.
		DbHelper.Initialize();
		assertEquals(0, new DbBase().listCatalog().size());
		// A changed version makes the next Initialize copy the bundle again, bringing back its
		// five catalogs.
		db.setVersion(10);
		db.close();
		DbHelper.Initialize();
		assertEquals(5, new DbBase().listCatalog().size());
	}
}
