/*
 * Focus-change handler for an ID fragment. Mode 0 reads a string and the view's resource entry
 * name. Any other mode forwards the event to the fragment's own focus listener and, when the URL
 * field loses focus, puts the fragment's http prefix in front of a non-empty URL that starts with
 * neither the http nor the https prefix.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.IdFragment;

public final class IdFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final IdFragment fragment;

    public IdFocusListener(IdFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                this.fragment.getString(R.string.text_unknown_id);
                // getResourceEntryName throws Resources.NotFoundException for a view with no ID or
                // an ID with no entry; the catch keeps focus handling from failing.
                try {
                    view.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                }
                return;
            default:
                IdFragment fragment = this.fragment;
                // The event is forwarded first, so the fragment's shared listener runs for every
                // field, not only the URL one.
                fragment.focusListener.onFocusChange(view, hasFocus);
                if (view.getId() == R.id.editTextUrl && !hasFocus) {
                    Log.d("IdFragment", "URL field lost focus, checking/adding http://");
                    String url = fragment.urlEditText.getText().toString().trim();
                    // Example: "  example.com " is trimmed to "example.com" and stored as the
                    // prefix followed by "example.com". A blank field, or one that already has
                    // either prefix, is not rewritten.
                    if (!url.isEmpty() && !url.startsWith(fragment.getString(R.string.text_http_prefix))
                            && !url.startsWith(fragment.getString(R.string.text_https_prefix))) {
                        Log.d("IdFragment", "Adding http:// to URL: ".concat(url));
                        fragment.urlEditText.setText(fragment.getString(R.string.text_http_prefix) + url);
                    }
                }
                return;
        }
    }
}
