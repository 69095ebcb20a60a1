package net.zensavan.htd;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.zensavan.htd.lib.App;
import net.zensavan.htd.lib.db.Catalog;
import net.zensavan.htd.lib.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in its host as Android does: the manifest's Application, then its launcher
 * activity. Prints the list screen's bar and one line per row. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Starts the launcher activity; its list loads at once instead of in the background. */
	public static ActivityController<? extends Activity> start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shareDatabaseFolder();
		Intent intent = App.getContext().getPackageManager()
				.getLaunchIntentForPackage(App.getContext().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/**
	 * DbHelper fixes its folder when its class loads, as in one app process, but the host gives
	 * each test a new data folder while keeping the loaded class: the folder of the test that
	 * loaded it becomes a link to this test's, which starts empty as on a new install.
	 */
	static void shareDatabaseFolder() throws Exception {
		Field field = DbHelper.class.getDeclaredField("DB_FOLDER");
		field.setAccessible(true);
		Path first = Paths.get((String) field.get(null));
		Path now = App.getContext().getDatabasePath("x").toPath().getParent();
		if (!first.equals(now)) {
			for (File old : first.toFile().listFiles()) {
				old.delete();
			}
			Files.delete(first);
			Files.createDirectories(now);
			Files.createSymbolicLink(first, now);
		}
	}

	@Test
	public void launch() throws Exception {
		Activity activity = start().get();
		System.out.println(((TextView) activity.findViewById(R.id.htd_actionbar_title)).getText());
		ListView list = activity.findViewById(R.id.htd_main_listView);
		for (int i = 0; i < list.getCount(); i++) {
			Catalog cat = (Catalog) list.getItemAtPosition(i);
			System.out.println(cat.name + "  " + cat.size + (cat.lock ? "  locked" : ""));
		}
	}
}
