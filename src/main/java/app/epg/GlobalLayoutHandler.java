/*
 * Reacts to layout passes for several screens, with the target's type chosen by the action code.
 * The branches start an auto-scrolling text once, detect the soft keyboard on the search and
 * subscription screens, run a grid's first-layout hook, and set up a looping synopsis scroll.
 * Codes 0, 2 and 3 remove the listener on their first effective call, so each runs once. Codes 1
 * and 8 stay registered and act only when the keyboard state changes. Keyboard detection counts
 * the keyboard as shown when more than a quarter of the root view's height is hidden. Codes
 * without a branch do nothing.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;


import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final Object target;

    /**
     * The target is cast to the type its action code expects, so a mismatched pair throws
     * ClassCastException on the first layout.
     */
    public GlobalLayoutHandler(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        Object obj = this.target;
        switch (this.action) {
            case 0: {
                AutoScrollTextView view = (AutoScrollTextView) obj;
                // Acts only while the registered flag is set, and clears the flag along with the
                // listener, so the animation starts once.
                if (view.listenerRegistered) {
                    AutoScrollTextView.removeLayoutListener(view, this);
                    view.listenerRegistered = false;
                    view.startAnimation();
                    return;
                }
                return;
            }
            case 1: {
                Rect rect = new Rect();
                GlobalSearchActivity activity = (GlobalSearchActivity) obj;
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                boolean keyboardVisible = true;
                // For example, a root height of 2000 and a visible frame of 1400 hide 600, which
                // is above 500 (25%), so the keyboard counts as visible; a visible frame of 1700
                // hides 300 and counts as hidden.
                if (activity.getWindow().getDecorView().getRootView().getHeight() - rect.height() <= activity.getWindow().getDecorView().getRootView().getHeight() * 0.25d) {
                    keyboardVisible = false;
                }
                if (activity.keyboardVisible != keyboardVisible) {
                    activity.keyboardVisible = keyboardVisible;
                    // A search runs only when the keyboard closes, with a trimmed query of at
                    // least 3 characters that differs from the last one searched. The query is
                    // saved to recent queries first.
                    if (!keyboardVisible) {
                        String query = activity.searchView.getQuery().toString().trim();
                        if (!query.isEmpty() && query.length() >= 3 && !query.equals(activity.lastQuery)) {
                            activity.repository.addRecentQuery(query);
                            activity.lastQuery = query;
                            activity.performSearch(query);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                ProgramGuideRowGridView view2 = (ProgramGuideRowGridView) obj;
                view2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ProgramGuideRowGridView.onFirstLayout(view2);
                return;
            }
            case 3: {
                SynopsisAutoScrollView view3 = (SynopsisAutoScrollView) obj;
                view3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // needsScroll decides between starting the loop and turning both the loop and the
                // fading edge off.
                if (SynopsisAutoScrollView.needsScroll(view3)) {
                    view3.running = true;
                    View childAt = view3.getChildAt(0);
                    if (childAt instanceof TextView) {
                        TextView textView = (TextView) childAt;
                        String text = textView.getText().toString();
                        int layoutHeight;
                        if (textView.getLayout() != null) {
                            layoutHeight = textView.getLayout().getHeight();
                        } else {
                            layoutHeight = 0;
                        }
                        if (layoutHeight > 0) {
                            // Repeat the text so there is enough content to keep scrolling.
                            StringBuilder sb = new StringBuilder();
                            // Enough copies to fill the view, plus two more. For example, a view
                            // height of 300 and a text height of 120 give 300/120 + 2 = 4 copies,
                            // and the count never drops below 2.
                            int max = Math.max(2, (view3.getHeight() / layoutHeight) + 2);
                            int i = 0;
                            while (i < max) {
                                sb.append(text);
                                if (i < max - 1) {
                                    sb.append("\n\n");
                                }
                                i++;
                            }
                            textView.setText(sb.toString());
                            // The text height was measured before setText, from the single-copy
                            // layout.
                            view3.requestLayout();
                        }
                    }
                    // The scroll starts after startDelayMs whether or not the text was repeated.
                    view3.handler.postDelayed(view3.scrollRunnable, view3.startDelayMs);
                    view3.setVerticalFadingEdgeEnabled(true);
                    if (childAt instanceof TextView) {
                        TextView textView2 = (TextView) childAt;
                        if (textView2.getLineHeight() > 0) {
                            // The fading edge is 70% of a line and at least 1 px, so a line height
                            // of 40 gives 28. Without a TextView child or a positive line height,
                            // it falls back to 15% of the view height.
                            view3.setFadingEdgeLength(Math.max(1, (int) (textView2.getLineHeight() * 0.7f)));
                            return;
                        }
                    }
                    view3.setFadingEdgeLength(Math.max(1, (int) (view3.getHeight() * 0.15f)));
                    return;
                }
                view3.running = false;
                view3.setVerticalFadingEdgeEnabled(false);
                return;
            }
            case 8: {
                SubscriptionActivity activity2 = (SubscriptionActivity) obj;
                View redeemLayout = activity2.fireRedeemLayout;
                // Keyboard state is tracked only while the redeem layout is visible (0 is
                // View.VISIBLE); otherwise inputActive is reset to false.
                if (redeemLayout != null && redeemLayout.getVisibility() == 0) {
                    View decorView = activity2.getWindow().getDecorView();
                    View rootView = decorView.getRootView();
                    if (rootView != null) {
                        Rect rect2 = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect2);
                        int height = rootView.getHeight();
                        boolean keyboardShown;
                        // Applies the same quarter-of-height rule as the search screen, computed
                        // in float.
                        if (height - rect2.height() > height * 0.25f) {
                            keyboardShown = true;
                        } else {
                            keyboardShown = false;
                        }
                        // The cursor follows the keyboard, changing only when the state changes
                        // and only if the code input exists.
                        if (keyboardShown != activity2.inputActive) {
                            activity2.inputActive = keyboardShown;
                            TextView codeInput = activity2.fireCodeInput;
                            if (!keyboardShown && codeInput != null) {
                                codeInput.setCursorVisible(false);
                                return;
                            }
                            if (keyboardShown && codeInput != null) {
                                codeInput.setCursorVisible(true);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                activity2.inputActive = false;
                return;
            }
        }
    }
}
