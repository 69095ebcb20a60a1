/*
 * Opens the image screen as the list screen would: the launcher starts, adError makes row 0 open
 * even if locked, and the intent it started is replayed to build HtdImageActivity for each test.
 * Tests step through the four Animals images with the next and previous buttons, and check the
 * progress bar and that stepping past either end finishes. They also cover a missing image, the
 * hidden navigation bar, the background switch, drag and pinch zoom, and keeping the step across a
 * recreate.
 */
package net.zensavan.htd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import net.zensavan.htd.lib.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HtdImageActivityTest {
	Intent intent;
	ActivityController<HtdImageActivity> controller;
	HtdImageActivity activity;
	ImageView image;
	ProgressBar bar;

	/** Taps the first catalog, Animals with 4 images, on the list screen. */
	@Before
	public void tapFirstCatalog() throws Exception {
		HtdActivity list = (HtdActivity) Launch.start().get();
		list.adError = true;
		((ListView) list.findViewById(R.id.htd_main_listView)).performItemClick(null, 0, 0);
		// Kept so open can build fresh image screens from the same intent within one test.
		intent = shadowOf(list).getNextStartedActivity();
		open();
	}

	void open() {
		controller = Robolectric.buildActivity(HtdImageActivity.class, intent).setup();
		views();
	}

	void views() {
		// Re-read after each open or recreate, since both give a new activity and new views.
		activity = controller.get();
		image = activity.findViewById(R.id.imageView);
		bar = activity.findViewById(R.id.progressBar);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** The colour at the centre of the image shown: each step of a catalog has its own. */
	int centre() {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(64, 64);
	}

	@Test
	public void stepsThroughImages() {
		assertEquals(activity.getString(R.string.about_title) + "  Animals",
				((TextView) activity.findViewById(R.id.htd_actionbar_title)).getText().toString());
		int first = centre();
		// The bar's maximum is the catalog size and its progress the current step, counted from 1.
		assertEquals(4, bar.getMax());
		assertEquals(1, bar.getProgress());
		click(R.id.btnNextLr);
		assertNotEquals(first, centre());
		click(R.id.btnNextLr);
		click(R.id.btnNextLr);
		assertEquals(4, bar.getProgress());
		assertFalse(activity.isFinishing());
		// Going past the last step finishes the screen.
		click(R.id.btnNextLr);
		assertTrue(activity.isFinishing());

		open();
		click(R.id.btnNextLr);
		click(R.id.btnPrevJr);
		assertEquals(first, centre());
		assertEquals(1, bar.getProgress());
		// Going back from the first step finishes it too.
		click(R.id.btnPrevJr);
		assertTrue(activity.isFinishing());

		open();
		click(R.id.htd_actionbar_back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void imageThatFailsToLoadShowsToast() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				App.getContext().getDatabasePath("IMAGEDB.s3db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Blanking every image of catalog 1 in the copied database makes the next step load
		// nothing.
		db.execSQL("UPDATE lessons SET img = NULL WHERE catalogid = 1");
		db.close();
		click(R.id.btnNextLr);
		assertEquals("No image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void regainedFocusHidesSystemBarsAgain() {
		View content = activity.findViewById(R.id.mContentViewImage);
		content.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void switchSetsBackground() {
		Switch switcher = activity.findViewById(R.id.switcher);
		assertTrue(switcher.isChecked());
		switcher.setChecked(false);
		// Unchecked shows the bg drawable; checked again shows plain white.
		assertEquals(R.drawable.bg, shadowOf(image.getBackground()).getCreatedFromResId());
		switcher.setChecked(true);
		assertEquals(0xFFFFFFFF, ((ColorDrawable) image.getBackground()).getColor());
	}

	MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer i sits at xy[2i], xy[2i+1] with id i; the remaining arguments give zero meta
		// state, buttons, device and flags and a precision of 1.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	float[] matrix() {
		float[] values = new float[9];
		new Matrix(image.getImageMatrix()).getValues(values);
		return values;
	}

	@Test
	public void dragMovesAndPinchZoomsImage() {
		float[] before = matrix();
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// Dragging from (100, 100) to (130, 150) must shift the translation by 30 and 50 and leave
		// the scale alone.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 150));
		float[] dragged = matrix();
		assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 50, dragged[Matrix.MTRANS_Y], 0.01);
		assertEquals(before[Matrix.MSCALE_X], dragged[Matrix.MSCALE_X], 0.001);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 150));

		// The new touch starts from the dragged matrix; fingers 100 apart move to 200 apart about
		// the same midpoint (150, 100), so the scale doubles.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// Pointer index 1 is packed into the action's index bits.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				100, 100, 200, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		assertEquals(dragged[Matrix.MSCALE_X] * 2, matrix()[Matrix.MSCALE_X], 0.001);
	}

	@Test
	public void recreatedScreenKeepsStep() {
		click(R.id.btnNextLr);
		click(R.id.btnNextLr);
		// After two steps the screen is at step 3; the later step to 4 shows the activity kept its
		// step, not only the bar.
		controller.recreate();
		views();
		assertEquals(3, bar.getProgress());
		click(R.id.btnNextLr);
		assertEquals(4, bar.getProgress());
	}
}
