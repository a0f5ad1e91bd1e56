/*
 * Builds an IdApiClient from the three strings and stores it as the activity's pageLoader, then
 * calls loadInitialContent even if the loader is null. Mode 0 does this unconditionally, while any
 * other mode skips all of it once the activity is finishing or destroyed.
 */
package app.epg;

import api.IdApiClient;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsLoadTask implements Runnable {
	public final int mode;
	public final FilmsActivity activity;
	public final String primary;
	public final String secondary;
	public final String tertiary;

	public FilmsLoadTask(FilmsActivity activity, String primary, String secondary, String tertiary, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
	}

	@Override
	public final void run() {
		FilmsActivity activity = this.activity;
		String tertiary = this.tertiary;
		String secondary = this.secondary;
		String primary = this.primary;
		switch (mode) {
			case 0 -> {
				try {
					activity.pageLoader = new IdApiClient(primary, secondary, tertiary);
				} catch (Exception e) {
					// Any exception leaves pageLoader null instead of propagating.
					activity.pageLoader = null;
				}
				activity.loadInitialContent();
			}
			default -> {
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					try {
						activity.pageLoader = new IdApiClient(primary, secondary, tertiary);
					} catch (Exception e) {
						activity.pageLoader = null;
					}

					// Charger le contenu
					activity.loadInitialContent();
				}
			}
		}
	}
}
