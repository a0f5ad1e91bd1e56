// Stand-in for AppIntro's AppIntro2 (AppIntro is not served): an activity that shows the slides
// added with addSlide, one at a time, with skip, back, next and done buttons and a row of dots, and
// calls onPageSelected, onSkipPressed and onDonePressed. Slides change only through the buttons (or
// the back key); there is no swiping.
package com.github.appintro;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {

    private static final String SLIDE_TAG = "appintro_slide_";
    private static final int CONTAINER_ID = View.generateViewId();

    private final List<Fragment> slides = new ArrayList<>();
    private int position;
    private boolean skipButtonEnabled = true;
    private boolean systemBackButtonLocked;
    private int selectedIndicatorColor = 0xFFFFFFFF;
    private int unselectedIndicatorColor = 0x80FFFFFF;
    private LinearLayout indicator;
    private Button skipButton, backButton, nextButton, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(SLIDE_TAG, 0);
        }
        // Slides restored by the fragment manager are dropped: the subclass adds them again.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction restored = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith(SLIDE_TAG)) {
                restored.remove(fragment);
            }
        }
        restored.commitNow();

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        skipButton = addButton(bar, R.id.skip, "\u00BB", v -> onSkipPressed(currentSlide()));
        backButton = addButton(bar, View.NO_ID, "\u2039", v -> goToPreviousSlide());
        indicator = new LinearLayout(this);
        indicator.setGravity(Gravity.CENTER);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        nextButton = addButton(bar, R.id.next, "\u203A", v -> goToNextSlide());
        doneButton = addButton(bar, R.id.done, "\u2713", v -> onDonePressed(currentSlide()));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button addButton(LinearLayout bar, int id, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(label);
        button.setTextSize(22);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    /** Once the subclass has added its slides in onCreate, they go into the container. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (slides.isEmpty()) {
            return;
        }
        position = Math.min(position, slides.size() - 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < slides.size(); i++) {
            transaction.add(CONTAINER_ID, slides.get(i), SLIDE_TAG + i);
            if (i != position) {
                transaction.hide(slides.get(i));
            }
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (8 * density), (int) (8 * density));
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            indicator.addView(dot, params);
        }
        transaction.commitNow();
        onPageSelected(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SLIDE_TAG, position);
    }

    /**
     * A slide added after onPostCreate only joins the list here and never reaches the container or
     * the dots, unlike the library, which refreshes its pager whenever a slide is added.
     */
    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void goToNextSlide() {
        if (position < slides.size() - 1) {
            showSlide(position + 1);
        }
    }

    public void goToPreviousSlide() {
        if (position > 0) {
            showSlide(position - 1);
        }
    }

    private void showSlide(int newPosition) {
        getSupportFragmentManager().beginTransaction()
                .hide(slides.get(position))
                .show(slides.get(newPosition))
                .commitNow();
        position = newPosition;
        onPageSelected(newPosition);
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(position);
    }

    /** Called with each slide shown, the first one included: updates the buttons and the dots. */
    protected void onPageSelected(int position) {
        // A subclass that overrides onPageSelected without calling super leaves the buttons and
        // dots unchanged in this stub, whereas the library's own onPageSelected is an empty hook
        // and its buttons update either way.
        updateButtons();
    }

    private void updateButtons() {
        boolean last = position == slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.GONE);
        backButton.setVisibility(!skipButtonEnabled && position > 0 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? selectedIndicatorColor : unselectedIndicatorColor);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    /** Unless locked, back goes to the previous slide, and leaves from the first. */
    @Override
    public void onBackPressed() {
        if (systemBackButtonLocked) {
            return;
        }
        if (position > 0) {
            goToPreviousSlide();
        } else {
            super.onBackPressed();
        }
    }

    public void setSkipButtonEnabled(boolean enabled) {
        skipButtonEnabled = enabled;
        if (indicator.getChildCount() > 0) {
            updateButtons();
        }
    }

    public void setIndicatorColor(int selectedColor, int unselectedColor) {
        selectedIndicatorColor = selectedColor;
        unselectedIndicatorColor = unselectedColor;
    }

    public void setSystemBackButtonLocked(boolean locked) {
        systemBackButtonLocked = locked;
    }

    /** There is no swiping here, so there is nothing to lock. */
    public void setSwipeLock(boolean locked) {
    }

    /** The stand-in never vibrates. */
    public void setVibrate(boolean vibrate) {
    }
}
