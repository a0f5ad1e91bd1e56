// Stand-in for AppIntro's R (AppIntro is not served): the ids of the buttons that the stand-in
// AppIntro2 builds in code.
package com.github.appintro;

import android.view.View;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int skip = View.generateViewId();
        public static final int next = View.generateViewId();
        public static final int done = View.generateViewId();

        private id() {
        }
    }
}
