/*
 * Drives the launcher's list screen, started through Launch.start so its catalog list is already
 * loaded. Tests check the bar title, the five bundled catalogs, row icons, full screen after focus
 * and the exit dialog. They also check that a tapped row opens the image screen with its catalog
 * and app key: unlocked rows at once, locked ones only after an ad click or when adError is set.
 */
package net.zensavan.htd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.zensavan.htd.lib.IExtraKey;
import net.zensavan.htd.lib.db.Catalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HtdActivityTest {
	/**
	 * Kept so a test can pause, resume or recreate the very activity under test.
	 */
	ActivityController<HtdActivity> controller;
	HtdActivity activity;
	ListView list;

	@Before
	@SuppressWarnings("unchecked")
	public void startApp() throws Exception {
		controller = (ActivityController<HtdActivity>) Launch.start();
		activity = controller.get();
		list = activity.findViewById(R.id.htd_main_listView);
	}

	/** Taps row 0 after setting whether it is locked; returns the catalog. */
	Catalog tap(boolean locked) {
		Catalog cat = (Catalog) list.getItemAtPosition(0);
		// Forces the lock state on the adapter's own item, so a test need not depend on which
		// catalogs the database locked at random.
		cat.lock = locked;
		// The click goes through a freshly built row view at position 0 with id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return cat;
	}

	Intent opened() {
		// Robolectric hands each started intent out once, so a second call returns null unless
		// another screen was started in between.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsNameAndBundledCatalogs() {
		assertEquals(activity.getString(R.string.app_name),
				((TextView) activity.findViewById(R.id.htd_actionbar_title)).getText().toString());
		String rows = "";
		for (int i = 0; i < list.getCount(); i++) {
			Catalog cat = (Catalog) list.getItemAtPosition(i);
			// Joining rows as name, space, size and semicolon lets one assertion check order and
			// sizes together.
			rows += cat.name + " " + cat.size + ";";
		}
		assertEquals("Animals 4;Flowers 3;Cars 5;Houses 4;Faces 3;", rows);

		Catalog cat = (Catalog) list.getItemAtPosition(0);
		cat.lock = true;
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Animals", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.tv_qos)).getText().toString());
		ImageView image = row.findViewById(R.id.imageView);
		assertEquals(R.drawable.ic_file_lock, shadowOf(image.getDrawable()).getCreatedFromResId());
		cat.lock = false;
		// Passing the locked row back as the recycled view checks that the adapter clears the lock
		// icon when it reuses a row.
		image = list.getAdapter().getView(0, row, list).findViewById(R.id.imageView);
		assertNotEquals(R.drawable.ic_file_lock, shadowOf(image.getDrawable()).getCreatedFromResId());

		View content = activity.findViewById(R.id.mContentView);
		// Clearing the flags first shows that gaining focus sets full screen again, rather than
		// the flag having stayed set.
		content.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void backAsksToExitAndItsButtonCloses() {
		activity.findViewById(R.id.htd_actionbar_back).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.txt_exit), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.txt_exit1), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.txt_key_ok),
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unlockedRowOpensImageScreenWithCatalogAndKey() {
		Catalog cat = tap(false);
		Intent intent = opened();
		assertEquals(HtdImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(cat.name, ((Catalog) intent.getSerializableExtra(IExtraKey.EXTRA_KEY_CATALOG)).name);
		assertEquals(activity.getString(R.string.app_key), intent.getStringExtra(IExtraKey.EXTRA_KEY_APP_KEY));
	}

	@Test
	public void lockedRowOpensOnlyAfterAdClick() {
		Catalog cat = tap(true);
		assertNull(opened());
		// The ad callbacks are driven by hand: a click then a close, and the catalog opens once
		// the pause and resume bring the screen back.
		activity.icb.onInterstitialClicked();
		activity.icb.onInterstitialClosed();
		controller.pause().resume();
		assertEquals(cat.name, ((Catalog) opened().getSerializableExtra(IExtraKey.EXTRA_KEY_CATALOG)).name);

		tap(true);
		// Closing without a click leaves the catalog unopened even after resuming.
		activity.icb.onInterstitialClosed();
		controller.pause().resume();
		assertNull(opened());

		// With adError set, a locked row opens at once, with no ad shown.
		activity.adError = true;
		tap(true);
		assertEquals(cat.name, ((Catalog) opened().getSerializableExtra(IExtraKey.EXTRA_KEY_CATALOG)).name);
	}

	@Test
	public void recreatedListKeepsListAndPendingCatalog() {
		Catalog cat = tap(true);
		// Any background load during the recreate now fails the test, so the five rows must come
		// from the saved state.
		ShadowPausedAsyncTask.overrideExecutor(task -> fail("the list was loaded again"));
		activity = controller.recreate().get();
		list = activity.findViewById(R.id.htd_main_listView);
		assertEquals(5, list.getCount());
		assertEquals(cat.name, activity.cat.name);
	}
}
