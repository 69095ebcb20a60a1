/*
 * Shows the lesson images of one catalog, one at a time. The catalog and ad key arrive as intent
 * extras from the list screen. lessonId is the zero-based position of the current lesson and is
 * the only state saved across recreation. Prev and Next move lessonId and call updateViews, which
 * reloads the image from DbBase and moves the progress bar; stepping past either end closes the
 * screen.
 */
package net.zensavan.htd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;

import net.zensavan.htd.lib.IExtraKey;
import net.zensavan.htd.lib.ImageViewTouch;
import net.zensavan.htd.lib.db.Catalog;
import net.zensavan.htd.lib.db.DbBase;

public class HtdImageActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private final String SAVE_KEY_LESSON_ID = "lesson id";
	String appKey;
	Catalog cat;
	int lessonId;
	Switch switcher;
	ImageView imageView;
	Button btnNext, btnPrev;
	DbBase db;
	ProgressBar progressBar;
	View mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.htd_activity_image);
		Bundle extras = getIntent().getExtras();
		// Extras are read on every creation, so only lessonId needs saving in the bundle.
		cat = (Catalog) extras.getSerializable(IExtraKey.EXTRA_KEY_CATALOG);
		appKey = extras.getString(IExtraKey.EXTRA_KEY_APP_KEY);
		if (savedInstanceState != null) {
			lessonId = savedInstanceState.getInt(SAVE_KEY_LESSON_ID);
		} else {
			lessonId = 0;
		}
		// Banner failures are only printed, so the viewer still opens.
		try {
			Appodeal.initialize(this, appKey, Appodeal.BANNER);
			Appodeal.setBannerViewId(R.id.appodealBannerView);
			// show the banner in the view set above
			Appodeal.show(this, Appodeal.BANNER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContentView = findViewById(R.id.mContentViewImage);
		mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LOW_PROFILE);

		btnNext = (Button) findViewById(R.id.btnNextLr);
		btnPrev = (Button) findViewById(R.id.btnPrevJr);
		imageView = (ImageView) findViewById(R.id.imageView);
		switcher = (Switch) findViewById(R.id.switcher);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		db = new DbBase();
		loadImageFromAsset(lessonId);
		imageView.setOnTouchListener(new ImageViewTouch());
		// With cat.size lessons the bar runs from 1 to size: for size 5, lessonId 0 shows 1 of 5
		// and lessonId 4 shows 5 of 5.
		progressBar.setMax(cat.size);
		progressBar.setProgress(lessonId + 1);
		// The switch is checked before its listener is attached, so this initial state fires no
		// callback.
		switcher.setChecked(true);
		switcher.setClickable(true);
		switcher.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.htd_actionbar_title)).setText(getResources()
				.getString(R.string.about_title) + "  " + cat.name);
		findViewById(R.id.htd_actionbar_back).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle Save) {
		super.onSaveInstanceState(Save);
		Save.putInt(SAVE_KEY_LESSON_ID, lessonId);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	public void loadImageFromAsset(int imageId) {
		try {
			// getLessonFromId returns null when the offset is past the catalog's last lesson,
			// which leaves the view empty; the toast appears only when the lookup throws.
			imageView.setImageBitmap(db.getLessonFromId(cat.id, imageId));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "No image", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		// At the first lesson Prev closes the screen, and at the last one Next does: with size 5,
		// Next on lessonId 4 finishes instead of moving to 5.
		if (v.getId() == R.id.btnPrevJr) {
			if (lessonId > 0) {
				lessonId--;
			} else {
				finish();
			}
		} else if (v.getId() == R.id.btnNextLr) {
			if (lessonId < cat.size - 1) {
				lessonId++;
			} else {
				finish();
			}
		} else if (v.getId() == R.id.htd_actionbar_back) {
			onBackPressed();
		}
		// Runs after every branch, including the ones that finish or go back.
		updateViews();
	}

	private void updateViews() {
		loadImageFromAsset(lessonId);
		progressBar.setProgress(lessonId + 1);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Checked gives a plain white backdrop, unchecked gives the bg drawable.
			imageView.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			imageView.setBackgroundResource(R.drawable.bg);
		}
	}

}
