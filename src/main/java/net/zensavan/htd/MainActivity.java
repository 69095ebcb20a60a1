package net.zensavan.htd;

/**
 * The launcher: the list screen with this app's name and ad key.
 */
public class MainActivity extends HtdActivity {

	@Override
	public int getAppName() {
		return R.string.app_name;
	}

	@Override
	public int getAppKey() {
		return R.string.app_key;
	}
}
