/*
 * Login form holding URL, username and password fields. One focus listener (variant 0) is shared
 * by username, password and the activity's btnLoad button, while the URL field gets variant 1.
 * onResume asks the URL field for focus only when the fragment is visible and its user-visible
 * hint is set.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.epg.FocusRequestTask;
import app.epg.IdFocusListener;
import app.epg.ViewKeyRouter;

import com.google.android.material.textfield.TextInputLayout;
import com.haxapps.waveiptv.R;

public class IdFragment extends Fragment {
    public EditText urlEditText;
    public EditText usernameEditText;
    public EditText passwordEditText;

    public final IdFocusListener focusListener = new IdFocusListener(this, 0);
    public final IdFocusListener urlFocusListener = new IdFocusListener(this, 1);
    /**
     * Posting FocusRequestTask defers the focus request to a later main-thread pass; a null field
     * or an unresumed fragment only logs a warning with both conditions.
     */
    public final void requestUrlFocus() {
        if (urlEditText != null && isResumed()) {
            urlEditText.post(new FocusRequestTask(this, 0));
        } else {
            Log.w("IdFragment", "Could not request focus - URL EditText null or fragment not resumed. EditText: " + 
                  (urlEditText != null) + ", Resumed: " + isResumed());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        Log.d("IdFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_id_codes, container, false);

        // Initialize views
        urlEditText = view.findViewById(R.id.editTextUrl);
        usernameEditText = view.findViewById(R.id.editTextUsername);
        passwordEditText = view.findViewById(R.id.editTextPassword);
        TextInputLayout tilPassword = view.findViewById(R.id.tilPassword);
        if (getActivity() != null) {
            // btnLoad is looked up in the activity, not in this fragment's view, so it is wired
            // only when the activity has one.
            Button btnLoad = getActivity().findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.setOnFocusChangeListener(focusListener);
            }
        }

        if (urlEditText != null) urlEditText.setOnFocusChangeListener(urlFocusListener);
        if (usernameEditText != null) usernameEditText.setOnFocusChangeListener(focusListener);
        if (passwordEditText != null) {
            passwordEditText.setOnFocusChangeListener(focusListener);
            // Only the password field gets a key listener (ViewKeyRouter variant 13).
            passwordEditText.setOnKeyListener(new ViewKeyRouter(this, 13));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("IdFragment", "onViewCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("IdFragment", "onResume - isVisible: " + isVisible() + ", getUserVisibleHint: " + getUserVisibleHint());
        // Both checks must pass; a hidden fragment never steals focus.
        if (isVisible() && getUserVisibleHint()) {
            requestUrlFocus();
        }
    }
}
