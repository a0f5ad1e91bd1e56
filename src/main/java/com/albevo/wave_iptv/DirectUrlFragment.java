/*
 * Shows a single URL entry field and steers focus to it. onCreateView inflates the layout and
 * hangs one shared focus listener on both the field and the host activity's load button. onResume
 * asks for field focus once the fragment is visible. Focus requests go through
 * requestEditTextFocus, which only posts work to the field while the fragment is resumed and logs
 * otherwise.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.PostedTaskRunnable;
import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;

import app.epg.ViewFocusListener;

public class DirectUrlFragment extends Fragment {
    public EditText editTextDirectUrl;
    /**
     * One instance serves both the URL field and the activity's load button, so any state it keeps
     * is shared between them.
     */
    public final ViewFocusListener focusListener = new ViewFocusListener(this, 4);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DirectUrlFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_direct_url, container, false);
        
        editTextDirectUrl = view.findViewById(R.id.editTextDirectUrl);
        if (editTextDirectUrl != null) {
            editTextDirectUrl.setOnFocusChangeListener(focusListener);
        }
        
        // Set up the focus listener for the activity's load button
        if (getActivity() != null) {
            // The button belongs to the activity's layout, not this fragment's, so it is looked up
            // through getActivity and may be absent.
            Button btnLoad = getActivity().findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.setOnFocusChangeListener(focusListener);
            }
        }
        
        return view;
    }

    public final void requestUrlFieldFocus() {
        requestEditTextFocus();
    }

    public final void requestEditTextFocus() {
        if (editTextDirectUrl != null && isResumed()) {
            // Posting defers the work until the field's message queue runs it. Without a view, or
            // while not resumed, nothing is posted and only a warning is logged.
            editTextDirectUrl.post(new PostedTaskRunnable(this, 22));
        } else {
            Log.w("DirectUrlFragment", "Could not request focus - EditText null or fragment not resumed. EditText: " + 
                 (editTextDirectUrl != null) + ", Resumed: " + isResumed());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("DirectUrlFragment", "onViewCreated");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("DirectUrlFragment", "onResume - isVisible: " + isVisible() + ", getUserVisibleHint: " + getUserVisibleHint());
        // Only request focus if the fragment is actually visible
        if (isVisible() && getUserVisibleHint()) {
            requestEditTextFocus();
        }
    }
}
