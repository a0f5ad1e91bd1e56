/*
 * Runnable that scrolls a FilmsActivity's group controller to section index at position; mode
 * picks a branch, but both branches make the same call.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

public final class PlaybackSeekTask  implements Runnable {

    public final FilmsActivity activity;
    public final int index;
    /**
     * Passed unchanged as the second argument of scrollToSection.
     */
    public final  long position;
	public final int mode;

    public PlaybackSeekTask(FilmsActivity filmsActivity, long l, int n, int mode) {
        this.mode = mode;
        this.activity = filmsActivity;
        this.position = l;
        this.index = n;
    }

    @Override
    public final void run() {
        switch(this.mode) {
        	case 0: {
        		activity.groupController.scrollToSection(this.index, this.position);
        		return;
			}
			default: {
        		this.activity.groupController.scrollToSection(this.index, this.position);
        		return;
			}
		}
    }
}
