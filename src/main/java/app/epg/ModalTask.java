package app.epg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * The kind selects a UI action on the owner's activity. Every branch touches views.
 */
public final class ModalTask implements Runnable {
    public final int kind;
    public final PlaylistLoadTask2 owner;

    public ModalTask(PlaylistLoadTask2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Dismisses loading with all flags off and -1 as the id.
                owner.dismissLoadingAfterDelay(false, false, null, -1L, false);
                break;
            case 1:
                M3ULoadingActivity m3ULoadingActivity = owner.activity;
                // The status refreshes only when the QR fragment exists and the first page is
                // shown.
                if (m3ULoadingActivity.qrFragment != null && m3ULoadingActivity.qrFragment.isAdded() && m3ULoadingActivity.viewPager.getCurrentItem() == 0) {
                    m3ULoadingActivity.qrFragment.generateQrCode();
                } else if (m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false)) {
                    // The reload screen never attaches its QR page: it leaves once its message is
                    // closed, when its window gets the focus back from the message's dialog.
                    m3ULoadingActivity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
                        if (hasFocus) m3ULoadingActivity.finish();
                    });
                }
                break;
            case 2:
                AppCompatActivity appCompatActivity = owner.activity;
                // Hides the modal and enables the load button again.
                appCompatActivity.findViewById(R.id.loadingModal).setVisibility(View.GONE);
                appCompatActivity.findViewById(R.id.btnLoad).setEnabled(true);
                break;
            default:
                Activity activity = owner.activity;
                activity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_epg_confirmation, null));
                Dialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    // A transparent window background leaves only the inflated layout visible.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                dialog.setOnDismissListener(new DismissHandler(owner, 0));
                // Not cancelable, so the dialog closes only through an explicit dismiss, which
                // then runs DismissHandler kind 0: once shown, it is dismissed on the next turn
                // of the UI thread, which lets the waiting import finish.
                dialog.setCancelable(false);
                dialog.show();
                owner.activity.uiHandler.post(dialog::dismiss);
                break;
        }
    }
}
