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

import app.material.NavigationMenuHelper;
import app.material.WindowBoundsHelper;
import app.menu.CascadingPopup;
import app.menu.CascadingPopupEntry;
import app.menu.SinglePopup;
import app.widget.LayoutListeners;
import app.widget.PopupListWindow;
import app.widget.SpinnerDropdown;
import app.widget.ViewTextAttrs;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.ProgramGuideRowGridView;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Second declaration of app.epg.GlobalLayoutHandler: the layout listeners of library classes that
 * R8 merged into it (appcompat CascadingMenuPopup / StandardMenuPopup, AppCompatSpinner and its
 * dropdown, material NavigationView). They reach package-private members of those libraries,
 * which register and run these listeners themselves; no app code creates these kinds. It stays out
 * of the build; GlobalLayoutHandler.java (the app kinds) is the copy that is compiled.
 */
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final Object target;

    public GlobalLayoutHandler(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        Object obj = this.target;
        switch (this.action) {
            case 4: {
                CascadingPopup cascadingPopup = (CascadingPopup) obj;
                if (cascadingPopup.isShowing()) {
                    ArrayList showingMenus = cascadingPopup.showingMenus;
                    // Modal popups are left alone. Non-modal ones are dismissed when the anchor is
                    // gone or hidden, and shown again otherwise.
                    if (showingMenus.size() > 0 && !((CascadingPopupEntry) showingMenus.get(0)).window.modal) {
                        View anchor = cascadingPopup.shownAnchorView;
                        if (anchor == null || !anchor.isShown()) {
                            cascadingPopup.dismiss();
                            return;
                        }
                        Iterator iterator = showingMenus.iterator();
                        while (iterator.hasNext()) {
                            ((CascadingPopupEntry) iterator.next()).window.show();
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                SinglePopup singlePopup = (SinglePopup) obj;
                if (singlePopup.isShowing()) {
                    PopupListWindow popup = singlePopup.popup;
                    if (!popup.modal) {
                        View anchor = singlePopup.shownAnchorView;
                        if (anchor == null || !anchor.isShown()) {
                            singlePopup.dismiss();
                            return;
                        } else {
                            popup.show();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            case 6: {
                AppCompatSpinner spinner = (AppCompatSpinner) obj;
                if (!spinner.getInternalPopup().b()) {
                    int textDirection = ViewTextAttrs.getTextDirection(spinner);
                    int textAlignment = ViewTextAttrs.getTextAlignment(spinner);
                    spinner.f.m(textDirection, textAlignment);
                }
                // The listener removes itself after the first call, so it runs only once.
                ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    LayoutListeners.remove(viewTreeObserver, this);
                    return;
                }
                return;
            }
            case 7: {
                SpinnerDropdown dropdown = (SpinnerDropdown) obj;
                View anchor = dropdown.anchor;
                // The dropdown stays only while the anchor is attached and partly on screen.
                // getGlobalVisibleRect fills visibleRect.
                if (anchor.isAttachedToWindow() && anchor.getGlobalVisibleRect(dropdown.visibleRect)) {
                    dropdown.computeContentWidth();
                    dropdown.show();
                    return;
                } else {
                    dropdown.dismiss();
                    return;
                }
            }
            default: {
                NavigationView navigationView = (NavigationView) obj;
                int[] location = navigationView.o;
                navigationView.getLocationOnScreen(location);
                boolean atTop;
                // getLocationOnScreen fills the reused array as x, y. y == 0 means the view starts
                // at the top of the screen.
                if (location[1] == 0) {
                    atTop = true;
                } else {
                    atTop = false;
                }
                NavigationMenuHelper menuHelper = navigationView.l;
                if (menuHelper.behindStatusBar != atTop) {
                    menuHelper.behindStatusBar = atTop;
                    int topPadding = 0;
                    // Top padding applies only with no header views and the view at the top.
                    if (menuHelper.headerLayout.getChildCount() <= 0 && menuHelper.behindStatusBar) {
                        topPadding = menuHelper.defaultTopPadding;
                    }
                    View menuView = menuHelper.menuView;
                    menuView.setPadding(0, topPadding, 0, menuView.getPaddingBottom());
                }
                navigationView.setDrawTopInsetForeground(atTop && navigationView.r);
                boolean atLeft = true;
                // Counts as left when x is 0 or x is -width, meaning the right edge sits at the
                // screen's left edge.
                if (location[0] != 0 && navigationView.getWidth() + location[0] != 0) {
                    atLeft = false;
                }
                navigationView.setDrawLeftInsetForeground(atLeft);
                Context context = navigationView.getContext();
                Activity activity3 = null;
                // Walks the ContextWrapper chain to the hosting Activity. Without one, the bottom
                // and right insets are left untouched.
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        activity3 = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (activity3 != null) {
                    Rect bounds = WindowBoundsHelper.getCurrentBounds(activity3);
                    // At the bottom when y + height equals the window height, for example window
                    // 1080, view 1000, y 80.
                    boolean atBottom = bounds.height() - navigationView.getHeight() == location[1];
                    int alpha = Color.alpha(activity3.getWindow().getNavigationBarColor());
                    boolean drawBottom;
                    // A fully transparent navigation bar (alpha 0) gets no bottom inset
                    // foreground.
                    if (atBottom && alpha != 0 && navigationView.s) {
                        drawBottom = true;
                    } else {
                        drawBottom = false;
                    }
                    navigationView.setDrawBottomInsetForeground(drawBottom);
                    boolean atRight = true;
                    // Counts as right when x equals the window width or x + width equals it.
                    if (bounds.width() != location[0] && bounds.width() - navigationView.getWidth() != location[0]) {
                        atRight = false;
                    }
                    navigationView.setDrawRightInsetForeground(atRight);
                    return;
                }
                return;
            }
        }
    }
}