package net.zensavan.htd.lib;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the database classes, which reach it statically.
 */
public class App extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
