package androidx.fragment.app;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Back handling of a fragment, chosen by kind. Kind 2: while groups are reordered (the fragment
 * enables it then), back cancels the reorder. Kind 1: on the connection menu, back closes the URL
 * or ID form and shows the QR code again; otherwise it goes on to the screen.
 */
public final class FragmentBackCallback extends OnBackPressedCallback {
    public final Fragment fragment;
    public final int kind;

    public FragmentBackCallback(Fragment fragment, int kind) {
        super(kind != 2);
        this.fragment = fragment;
        this.kind = kind;
    }

    public FragmentBackCallback(ConnectionMenuSlideFragment fragment) {
        this(fragment, 1);
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 2) {
            ((GroupListFragment) fragment).exitReorderMode(true);
            return;
        }
        ConnectionMenuSlideFragment menu = (ConnectionMenuSlideFragment) fragment;
        if (menu.urlInputView.getVisibility() == View.VISIBLE || menu.xtreamInputView.getVisibility() == View.VISIBLE) {
            menu.selectQrMethod();
            return;
        }
        setEnabled(false);
        menu.requireActivity().onBackPressed();
        setEnabled(true);
    }
}
