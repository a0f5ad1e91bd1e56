/*
 * Home menu with three tappable sections; each one gets a ClickHandler2 bound to this activity
 * that differs only by its index, 0, 1 or 2, matching the TV, series and movies layouts.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.haxapps.waveiptv.R;

import app.epg.ClickHandler2;

public class MainActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The casts need these ids to be LinearLayouts in activity_main; a missing view would fail
        // at setOnClickListener.
        View layoutTV=(LinearLayout)findViewById(R.id.layout_tv);
        View layoutSeries=(LinearLayout)findViewById(R.id.layout_series);
        View layoutMovies=(LinearLayout)findViewById(R.id.layout_movies);

        layoutTV.setOnClickListener(new ClickHandler2(this, 0));
        layoutSeries.setOnClickListener(new ClickHandler2(this, 1));
        layoutMovies.setOnClickListener(new ClickHandler2(this, 2));
    }
}
