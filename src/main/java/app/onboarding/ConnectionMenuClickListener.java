/*
 * Handles taps on the connection slide's controls, with the int mode fixed at construction
 * deciding which control an instance serves. Modes 0 to 2 log the chosen method to analytics and
 * ask the fragment to show the matching panel. Mode 3 validates the playlist URL and the optional
 * EPG URL, then hands them to the intro activity. Any other mode validates the Xtream portal,
 * username, password and optional EPG URL, then starts an Xtream import. Each check goes through
 * UrlValidationUtils.validateUrl, whose SheetPostTask result is read as: posted false means
 * invalid, behavior holds the error text and runnable holds the URL to use instead of the typed
 * text.
 */
package app.onboarding;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.SheetPostTask;
import app.util.UrlValidationUtils;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.util.DebugLog;

import java.util.ArrayList;

/**
 * One instance is built per control with a fixed mode, so all the slide's click handling lives in
 * a single switch that reads and writes state on the fragment.
 */
public final class ConnectionMenuClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 QR, 1 Xtream, 2 URL method, 3 URL submit, any other value
     * Xtream submit.
     */
    public final int mode;
    public final ConnectionMenuSlideFragment fragment;

    public ConnectionMenuClickListener(ConnectionMenuSlideFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ConnectionMenuSlideFragment fragment = this.fragment;
                // The analytics event is logged before the panel changes, so a selection is
                // recorded even if showing the panel fails.
                fragment.analyticsManager.logConnectionSelected("qr");
                fragment.selectQrMethod();
                return;
            case 1:
                fragment = this.fragment;
                fragment.analyticsManager.logConnectionSelected("xtream");
                fragment.showXtreamInput();
                return;
            case 2:
                fragment = this.fragment;
                fragment.analyticsManager.logConnectionSelected("url");
                fragment.showUrlInput();
                return;
            case 3:
                fragment = this.fragment;
                // Errors left from an earlier attempt are cleared first, so only problems found in
                // this attempt stay on screen.
                ConnectionMenuSlideFragment.clearInputError(fragment.urlInput);
                ConnectionMenuSlideFragment.clearInputError(fragment.urlEpgInput);
                String urlTrimmed;
                // Null text is treated as an empty string, so an empty field reaches the
                // error_url_empty branch instead of throwing.
                if (fragment.urlInput.getText() != null) {
                    urlTrimmed = fragment.urlInput.getText().toString().trim();
                } else {
                    urlTrimmed = "";
                }

                if (!urlTrimmed.isEmpty()) {
                    SheetPostTask urlValidation = UrlValidationUtils.validateUrl(urlTrimmed);
                    if (!urlValidation.posted) {
                        ConnectionMenuSlideFragment.showInputError(fragment.urlInput, (String) urlValidation.behavior);
                        return;
                    }
                    // The validator's returned URL replaces the typed text, so the logs and
                    // processUrlConnection both use that value.
                    urlTrimmed = (String) urlValidation.runnable;
                    String urlEpg = null;
                    // The EPG field is optional and may be absent; urlEpg stays null when the
                    // field is missing or blank, so "" is never passed on. For example, "  " trims
                    // to "" and becomes null.
                    AppCompatEditText urlEpgInput = fragment.urlEpgInput;
                    if (urlEpgInput != null) {
                        if (urlEpgInput.getText() != null) {
                            urlEpg = fragment.urlEpgInput.getText().toString().trim();
                        } else {
                            urlEpg = "";
                        }
                        if (!urlEpg.isEmpty()) {
                            SheetPostTask epgValidation = UrlValidationUtils.validateUrl(urlEpg);
                            // An invalid EPG URL is shown on its own field and stops the submit,
                            // even though the playlist URL already passed.
                            if (!epgValidation.posted) {
                                ConnectionMenuSlideFragment.showInputError(fragment.urlEpgInput, (String) epgValidation.behavior);
                                return;
                            }
                            urlEpg = (String) epgValidation.runnable;
                        } else {
                            urlEpg = null;
                        }
                    }
                    // When the fragment has no activity attached, validation still runs but
                    // nothing is logged and no connection is started.
                    if (fragment.activity != null) {
                        Log.d("AppIntroActivity", "URL method selected");
                    }

                    if (fragment.activity != null) {
                        StringBuilder builder = new StringBuilder("Processing URL connection: ");
                        // Playlist URLs may carry credentials, so only the masked form is logged
                        DebugLog.appendAndLog(builder, UrlValidationUtils.maskCredentials(urlTrimmed), "ConnectionMenuSlideFragment");
                        AppIntroActivity introActivity = fragment.activity;
                        introActivity.getClass();
                        // Both URLs go through maskCredentials before logging, and a missing EPG
                        // is written as the literal text "null".
                        StringBuilder builder2 = new StringBuilder("URL connection requested: ").append(UrlValidationUtils.maskCredentials(urlTrimmed)).append(", epgUrl=");
                        String str2;
                        if (urlEpg == null) {
                            str2 = "null";
                        } else {
                            str2 = UrlValidationUtils.maskCredentials(urlEpg);
                        }
                        DebugLog.appendAndLog(builder2, str2, "AppIntroActivity");
                        // The activity receives the full unmasked URLs; masking applies only to
                        // the log text.
                        introActivity.processUrlConnection(urlTrimmed, urlEpg);
                    }
                } else {
                    ConnectionMenuSlideFragment.showInputError(fragment.urlInput, fragment.getString(R.string.error_url_empty));
                }
                return;
            default:
                fragment = this.fragment;
                // All four Xtream fields are cleared up front for the same reason as in the URL
                // branch.
                ConnectionMenuSlideFragment.clearInputError(fragment.secondaryInput);
                ConnectionMenuSlideFragment.clearInputError(fragment.usernameInput);
                ConnectionMenuSlideFragment.clearInputError(fragment.passwordInput);
                ConnectionMenuSlideFragment.clearInputError(fragment.xtreamEpgInput);
                String serverUrl = "";
                // The server comes from mSelectedPortalUrl, the portal picked elsewhere on the
                // slide, not from a text field; null becomes "" and is reported as missing.
                if (fragment.mSelectedPortalUrl != null) {
                    serverUrl = fragment.mSelectedPortalUrl.trim();
                } else {
                    serverUrl = "";
                }

                String username = "";
                if (fragment.usernameInput.getText() != null) {
                    username = fragment.usernameInput.getText().toString().trim();
                } else {
                    username = "";
                }
                String password = "";
                if (fragment.passwordInput.getText() != null) {
                    password = fragment.passwordInput.getText().toString().trim();
                } else {
                    password = "";
                }

                // Collect all missing fields
                ArrayList<String> missingFields = new ArrayList();

                String serverUrlError = null;

                if (serverUrl.isEmpty()) {
                    missingFields.add(fragment.getString(R.string.text_serveur));
                } else {
                    // Validate the server through a sample playlist URL built with placeholder credentials
                    SheetPostTask urlValidation = UrlValidationUtils.validateUrl(UrlValidationUtils.buildXtreamPlaylistUrl(serverUrl, "test", "test"));
                    if (!urlValidation.posted) {
                        // The server error is only stored here; it is shown later and only when no
                        // field is missing.
                        serverUrlError = (String) urlValidation.behavior;
                    }
                }

                if (username.isEmpty()) {
                    missingFields.add(fragment.getString(R.string.text_nom_utilisateur));
                }

                if (password.isEmpty()) {
                    missingFields.add(fragment.getString(R.string.text_mot_de_passe));
                }

                // Missing fields are reported before the server URL error
                if (!missingFields.isEmpty()) {
                    String errorMessage;
                    if (missingFields.size() == 1) {
                        // One missing field uses error_field_required with that label; two or more
                        // are joined with ", ", for example username and password both empty gives
                        // the two labels separated by a comma in error_fields_required.
                        errorMessage = fragment.getString(R.string.error_field_required, new Object[]{missingFields.get(0)});
                    } else {
                        errorMessage = fragment.getString(R.string.error_fields_required, new Object[]{TextUtils.join(", ", missingFields)});
                    }
                    fragment.showErrorDialog(errorMessage);
                    return;
                }
                if (serverUrlError != null) {
                    fragment.showErrorDialog(serverUrlError);
                    return;
                } else {
                    // The Xtream EPG URL follows the URL branch's rules: an absent or blank field
                    // gives null, and an invalid value is shown inline on the field rather than in
                    // a dialog.
                    String xtreamEpgUrl = null;
                    AppCompatEditText xtreamEpgInput = fragment.xtreamEpgInput;
                    if (xtreamEpgInput != null) {
                        if (xtreamEpgInput.getText() != null) {
                            xtreamEpgUrl = fragment.xtreamEpgInput.getText().toString().trim();
                        } else {
                            xtreamEpgUrl = "";
                        }
                        if (!xtreamEpgUrl.isEmpty()) {
                            SheetPostTask epgValidation = UrlValidationUtils.validateUrl(xtreamEpgUrl);
                            if (!epgValidation.posted) {
                                ConnectionMenuSlideFragment.showInputError(fragment.xtreamEpgInput, (String) epgValidation.behavior);
                                return;
                            }
                            xtreamEpgUrl = (String) epgValidation.runnable;
                        } else {
                            xtreamEpgUrl = null;
                        }
                    }
                    if (fragment.activity != null) {
                        Log.d("AppIntroActivity", "ID method selected");
                    }

                    if (fragment.activity != null) {
                        // The log line holds the server and username; the password is never
                        // written to either log line.
                        StringBuilder builder = new StringBuilder("Processing Xtream connection: ");
                        StringBuilder xtreamLog = builder.append(serverUrl).append(", ");
                        StringBuilder messageBuilder = xtreamLog.append(username);
                        Log.d("ConnectionMenuSlideFragment", messageBuilder.toString());

                        AppIntroActivity introActivity = fragment.activity;
                        introActivity.getClass();
                        StringBuilder builder2 = new StringBuilder("Xtream connection requested: ").append(serverUrl).append(" (epgUrl=");
                        StringBuilder uriBuilder = builder2.append(xtreamEpgUrl == null ? "null" : UrlValidationUtils.maskCredentials(xtreamEpgUrl)).append(")");
                        Log.d("AppIntroActivity", uriBuilder.toString());

                        String portalName = fragment.mSelectedPortalName;
                        // The import gets the trimmed credentials, the validated EPG URL or null,
                        // a false flag and the portal name, which may be null.
                        fragment.activity.startXtreamImport(serverUrl, username, password, xtreamEpgUrl, false, portalName);
                    }
                    return;
                }
        }
    }
}
