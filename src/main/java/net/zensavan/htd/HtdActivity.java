/*
 * Lists the catalogs from the bundled image database and opens a chosen one in HtdImageActivity,
 * passing the catalog and ad key as extras. onResume starts Aff, which loads the rows into result
 * and the adapter. Tapping a locked catalog first tries an interstitial, and onResume opens that
 * catalog only if cat was kept and the ad was clicked. result and cat are saved in the instance
 * state, so a recreated screen keeps its list and lock flags.
 */
package net.zensavan.htd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import java.util.ArrayList;
import java.util.List;

import net.zensavan.htd.lib.CatalogAdapter;
import net.zensavan.htd.lib.IExtraKey;
import net.zensavan.htd.lib.db.Catalog;
import net.zensavan.htd.lib.db.DbBase;
import net.zensavan.htd.lib.db.DbHelper;

public abstract class HtdActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	View mContentView;
	ArrayList<Catalog> result;
	ListView htd_main_listView;
	CatalogAdapter ca;
	Catalog cat;
	public String appKey;

	final private String SAVE_LIST = "key result";
	final private String SAVE_IMG_OBJ = "save image object";

	/**
	 * adError is set when ad setup throws, and later taps then skip ads; clickedAd records a click
	 * on the current interstitial.
	 */
	Boolean adError = false;
	Boolean clickedAd = false;

	/**
	 * @return id of the application name string resource
	 */
	public abstract int getAppName();

	/**
	 * @return id of the application key string resource
	 */
	public abstract int getAppKey();

	/**
	 * Closing the ad without a click drops the tapped catalog, so a locked catalog opens only
	 * after its ad was clicked.
	 */
	InterstitialCallbacks icb = new InterstitialCallbacks() {
		@Override
		public void onInterstitialShown() {
		}

		@Override
		public void onInterstitialLoaded(boolean isPrecache) {
		}

		@Override
		public void onInterstitialFailedToLoad() {
		}

		@Override
		public void onInterstitialClosed() {
			if (!clickedAd) {
				cat = null;
			}

		}

		@Override
		public void onInterstitialClicked() {
			clickedAd = true;
		}
	};

	private void exitApp() {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// The only button, labelled txt_key_ok, finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.txt_exit1));
		builder.setTitle(getString(R.string.txt_exit));
		builder.setNegativeButton(getString(R.string.txt_key_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				});
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.htd_main_activity);
		try {
			appKey = getString(getAppKey());
			Appodeal.initialize(this, appKey, Appodeal.INTERSTITIAL);
			Appodeal.cache(this, Appodeal.INTERSTITIAL);
			Appodeal.setInterstitialCallbacks(icb);
		} catch (Exception e) {
			adError = true;
		}

		((TextView) findViewById(R.id.htd_actionbar_title)).setText(getAppName());
		findViewById(R.id.htd_actionbar_back).setOnClickListener(this);
		mContentView = findViewById(R.id.mContentView);

		// Sticky immersive fullscreen; onWindowFocusChanged applies the same flags again whenever
		// focus returns.
		mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);

		htd_main_listView = (ListView) this.findViewById(R.id.htd_main_listView);
		ca = new CatalogAdapter(this);
		htd_main_listView.setAdapter(ca);
		htd_main_listView.setOnItemClickListener(this);
		// Restoring result makes onResume refill the adapter instead of querying the database
		// again.
		if (savedInstanceState != null) {
			result = (ArrayList<Catalog>) savedInstanceState.getSerializable(SAVE_LIST);
			cat = (Catalog) savedInstanceState.getSerializable(SAVE_IMG_OBJ);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle Save) {
		super.onSaveInstanceState(Save);
		Save.putSerializable(SAVE_LIST, result);
		Save.putSerializable(SAVE_IMG_OBJ, cat);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is the return from a clicked interstitial, so the catalog tapped before the ad
		// opens now.
		if (cat != null && clickedAd) {
			showImage();
		}

		// result must exist before the task runs because onPostExecute appends to it.
		if (result == null) {
			result = new ArrayList<Catalog>();
			new Aff().execute();
		} else {
			ca.clear();
			ca.addAll(result);
		}
	}

	class Aff extends AsyncTask<Void, Void, Void> {
		List<Catalog> loaded = new ArrayList<Catalog>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DbHelper.Initialize();
				DbBase db = new DbBase();
				// The background thread only reads the catalogs. The list and the adapter are
				// filled in onPostExecute, on the UI thread.
				loaded = db.listCatalog();
			} catch (Exception e) {
				// A failure leaves loaded empty, so the list simply stays empty.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			HtdActivity.this.result.addAll(loaded);
			HtdActivity.this.ca.clear();
			HtdActivity.this.ca.addAll(HtdActivity.this.result);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.htd_actionbar_back) {
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// clickedAd is reset on each tap so that an earlier ad click cannot unlock this catalog.
		cat = (Catalog) parent.getItemAtPosition(position);
		clickedAd = false;
		// Opens at once if ads failed to set up, the catalog is unlocked, or the interstitial
		// cannot be shown. Short-circuiting means show is called only for locked catalogs while
		// ads work.
		if (adError || !cat.lock || !Appodeal.show(this, Appodeal.INTERSTITIAL)) {
			showImage();
		}
	}

	private void showImage() {
		// Clearing clickedAd stops onResume from reopening this catalog on the next return to the
		// list.
		clickedAd = false;
		Intent intent = new Intent(this, HtdImageActivity.class);
		intent.putExtra(IExtraKey.EXTRA_KEY_CATALOG, cat);
		intent.putExtra(IExtraKey.EXTRA_KEY_APP_KEY, appKey);
		startActivity(intent);
	}
}
