package com.albevo.wave_iptv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;

/**
 * Settings page "terms of use": a title and the text, in a scroll view that the remote can move.
 */
public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal_text, container, false);
        ((TextView) view.findViewById(R.id.tvLegalTitle)).setText(R.string.menu_conditions_dutilisation);
        ((TextView) view.findViewById(R.id.tvLegalText)).setText(R.string.terms_text);
        return view;
    }
}
