/*
 * Fills the shared trial-feature layout with the second feature's title, subtitle and four
 * description strings, and makes all four descriptions visible. If any of the six text views is
 * missing, the inflated view is returned as it is, with nothing logged.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;

/**
 * Fragment 2 pour les fonctionnalités de l'essai
 */
public class TrialFeature2Fragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        // The same layout as the other trial feature fragments; only the trial_feature2 strings
        // below make this screen different.
        View view = inflater.inflate(R.layout.fragment_trial_feature, container, false);
        
        // Récupération de tous les TextView par leurs IDs
        TextView title = view.findViewById(R.id.featureTitle);
        TextView subtitle = view.findViewById(R.id.featureSubtitle);
        TextView desc1 = view.findViewById(R.id.featureDesc1);
        TextView desc2 = view.findViewById(R.id.featureDesc2);
        TextView desc3 = view.findViewById(R.id.featureDesc3);
        TextView desc4 = view.findViewById(R.id.featureDesc4);
        
        // Vérification pour éviter les crashs
        if (title == null || subtitle == null || desc1 == null || desc2 == null || desc3 == null || desc4 == null) {
            // Skipping the remaining steps avoids a NullPointerException in the setText calls. The
            // layout then shows whatever text it defines itself.
            return view;
        }
        
        // Configuration du contenu spécifique
        title.setText(getString(R.string.trial_feature2_title));
        subtitle.setText(getString(R.string.trial_feature2_subtitle));
        desc1.setText(getString(R.string.trial_feature2_desc1));
        desc2.setText(getString(R.string.trial_feature2_desc2));
        desc3.setText(getString(R.string.trial_feature2_desc3));
        desc4.setText(getString(R.string.trial_feature2_desc4));
        
        // Force la visibilité de toutes les descriptions
        desc1.setVisibility(View.VISIBLE);
        desc2.setVisibility(View.VISIBLE);
        desc3.setVisibility(View.VISIBLE);
        // Visibility is set explicitly so the layout's own visibility settings cannot hide any
        // description.
        desc4.setVisibility(View.VISIBLE);
        
        return view;
    }
}
