/*
 * Updates the cloud sync fragment's views from LiveData values. Mode 0 swaps the auth views for
 * the content once a sign-in result arrives, mode 1 follows the pairing-code status, and any other
 * mode follows the pairing result. Both status paths map the raw status through
 * EpgPromoteState.ordinal, showing loading text for 1, data for 2 and an error message for 3. The
 * fragment's countdownTimer is shared with PairingCodeTimer: a new code replaces it, and a
 * code-status error or a successful pairing cancels it.
 */
package app.cloudsync2;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.navigation.SyncPairingQuota;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.background.CloudSyncResult;
import app.background.CloudSyncStatus;
import app.background.ResultEmpty;

import app.cloudsync.PairingRateInfo;
import app.cloudsync.SessionStatusResult;

import app.util.EpgPromoteState;

public final class CloudSyncObserver implements Observer {
    /**
     * Chooses the handler in onChanged, and each handler casts the value to the type it expects.
     */
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncObserver(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (mode) {
            case 0:
                onSignInResult((ResultEmpty) obj);
                break;
            case 1:
                onSyncStatusChanged((CloudSyncStatus) obj);
                break;
            default:
                onPairingResultChanged((CloudSyncResult) obj);
                break;
        }
    }

    private void onSignInResult(ResultEmpty syncResult) {
        if (syncResult == null) {
            return;
        }

        // 8 is View.GONE and 0 is View.VISIBLE.
        fragment.authContainer.setVisibility(8);
        fragment.contentContainer.setVisibility(0);
        fragment.authProgress.setVisibility(8);
        fragment.authErrorView.setVisibility(8);
    }

    private void onSyncStatusChanged(CloudSyncStatus status) {
        if (status == null) {
            return;
        }

        // Checked on the raw status before the ordinal mapping.
        fragment.syncProgress.setVisibility(status.status == 2 ? 0 : 8);
        int statusId = status.status;
        int state = EpgPromoteState.ordinal(statusId);
        if (state == 0) {
            fragment.statusMessageView.setText(null);
            fragment.codeContainer.setVisibility(8);
            return;
        }
        if (state == 1) {
            fragment.statusMessageView.setText(R.string.cloud_sync_loading);
            return;
        }
        // States outside 0 to 3 change nothing; state 3 shows the error, hides the code and stops
        // any countdown.
        if (state != 2) {
            if (state == 3) {
                fragment.statusMessageView.setText(fragment.getErrorMessage(status.error));
                fragment.codeContainer.setVisibility(8);
                android.os.CountDownTimer timer = fragment.countdownTimer;
                if (timer != null) {
                    timer.cancel();
                    fragment.countdownTimer = null;
                    return;
                }
            }
            return;
        }

        PairingRateInfo rateInfo = status.payload;
        // A payload without a code or session id leaves the views as they were.
        if (rateInfo == null || TextUtils.isEmpty(rateInfo.code) || TextUtils.isEmpty(rateInfo.sessionId)) {
            return;
        }

        fragment.codeContainer.setVisibility(0);
        fragment.generatedCodeView.setText(rateInfo.code);
        SyncPairingQuota rateLimit = rateInfo.rateLimit;
        if (rateLimit != null) {
            fragment.rateLimitView.setVisibility(0);
            // The string gets the hourly remaining count, then the daily one.
            fragment.rateLimitView.setText(fragment.getString(R.string.cloud_sync_rate_limit, rateLimit.hourlyRemaining, rateLimit.dailyRemaining));
        } else {
            fragment.rateLimitView.setVisibility(8);
        }

        // The old timer is cancelled first, so two timers never write the countdown view at once.
        android.os.CountDownTimer existingTimer = fragment.countdownTimer;
        if (existingTimer != null) {
            existingTimer.cancel();
            fragment.countdownTimer = null;
        }

        long tMs = System.currentTimeMillis();
        long expiresAt = rateInfo.expiresAt;
        // expiresAt is compared with currentTimeMillis, so it is in epoch milliseconds; one
        // already past gives 0, not a negative length. A code expiring 90 000 ms from now gives a
        // timer that starts near 01:30.
        long remainingMs = Math.max(0L, expiresAt - tMs);
        PairingCodeTimer newTimer = new PairingCodeTimer(fragment, remainingMs);
        fragment.countdownTimer = newTimer;
        newTimer.start();
        fragment.statusMessageView.setText(R.string.cloud_sync_result_pending);
    }

    /**
     * Success needs a non-empty session id; the message then names the session and both devices
     * via getDeviceName, and the countdown is stopped. An error only sets the message.
     */
    private void onPairingResultChanged(CloudSyncResult result) {
        if (result == null) {
            return;
        }

        int statusId = result.status;
        int state = EpgPromoteState.ordinal(statusId);
        if (state == 1) {
            fragment.statusMessageView.setText(R.string.cloud_sync_loading);
            return;
        }
        if (state == 2) {
            SessionStatusResult pairResult = result.payload;
            if (pairResult == null) {
                return;
            }

            String sessionId = pairResult.sessionId;
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }

            String sourceName = fragment.getDeviceName(pairResult.sourceDeviceInfo);
            String targetName = fragment.getDeviceName(pairResult.targetDeviceInfo);
            String successText = fragment.getString(R.string.cloud_sync_result_details, sessionId, sourceName, targetName);
            fragment.statusMessageView.setText(successText);

            android.os.CountDownTimer timer = fragment.countdownTimer;
            if (timer != null) {
                timer.cancel();
                fragment.countdownTimer = null;
            }
            return;
        }
        if (state == 3) {
            fragment.statusMessageView.setText(fragment.getErrorMessage(result.error));
        }
    }
}
