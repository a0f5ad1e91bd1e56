package app.onboarding;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.onboarding.slides.WelcomeSlideFragment;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

/**
 * A focus step posted after an onboarding screen has drawn. Kind 0: the welcome slide, once its
 * entrance animations have played, hands focus to the intro's next button so the remote can go
 * on. Kind 3: the trial presentation keeps focus on its next/start button after its text changed.
 */
public final class DeferredRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            Fragment slide = (WelcomeSlideFragment) target;
            // A slide that was left before the delay ran has no activity any more.
            if (!slide.isAdded()) return;
            View next = slide.requireActivity().findViewById(com.github.appintro.R.id.next);
            if (next != null && next.getVisibility() == View.VISIBLE) {
                next.requestFocus();
            }
        } else {
            PremiumTrialPresentationActivity activity = (PremiumTrialPresentationActivity) target;
            if (activity.nextButton != null) {
                activity.nextButton.requestFocus();
            }
        }
    }
}
