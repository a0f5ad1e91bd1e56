/*
 * Click handler for the playlist loading screen; its variant selects the behaviour. Variant 0, and
 * any value other than 1, only opens the stop dialog while an import is running. Variant 1 reads
 * the active pager tab: tab 0 regenerates the QR code, tab 1 builds credentials from the
 * identifier form, tab 2 parses a direct URL, and any other tab shows a toast. Tabs 1 and 2 end in
 * startLoading or in a validation error; tab 2 can instead end in a confirmation dialog that takes
 * over the choice.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.DirectUrlFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;

import androidx.appcompat.app.AlertDialog;
import app.util.ParseResult;
import app.util.XtreamUrls;

import java.util.regex.Matcher;

public final class LoadPlaylistClickListener implements View.OnClickListener {
    /**
     * Activity whose pager, fragments, importTask and session store are read, and partly changed,
     * on each click.
     */
    public final M3ULoadingActivity activity;
    public final int variant; // 0 et 2 = dialog d'arrêt si un chargement est en cours, 1 = lancer le chargement selon l'onglet actif

    public LoadPlaylistClickListener(M3ULoadingActivity loadingActivity, int variant) {
        this.variant = variant;
        this.activity = loadingActivity;
    }

    @Override
    public final void onClick(View view) {
                switch (this.variant) {
            case 0: {
                M3ULoadingActivity loadingActivity = this.activity;
                    // With no running import, the click does nothing.
                    if (loadingActivity.importTask != null) {
                        loadingActivity.showStopLoadingDialog();
                }
                return;
            }
            case 1: {
                M3ULoadingActivity loadingActivity = this.activity;
                // Onglet QR code : régénère un nouveau code QR au lieu de charger l'URL
                if (loadingActivity.viewPager.getCurrentItem() == 0) {
                    if (loadingActivity.qrFragment != null) {
                        loadingActivity.qrFragment.generateQrCode();
                    }
                    return;
                }
                // Filled only by the Xtream parsers, where it becomes part of the playlist name.
                String identifier = null;
                // === PROTECTION CHARGEMENT EN COURS ===
                if (loadingActivity.importTask != null) {
                    // Annuler le chargement en cours
                    loadingActivity.importTask.cancelled = true;
                    // Clearing the reference as well as setting cancelled means later importTask
                    // checks see no load running, while the flag stays on the old task object.
                    loadingActivity.importTask = null;
                    // Continuer le nouveau chargement avec les nouveaux paramètres
                }
                // Defaults kept when the tab does not replace them: a generic new-playlist name
                // and the M3U type.
                String name = loadingActivity.getString(R.string.text_nouvelle_playlist);
                String type = loadingActivity.getString(R.string.text_m3u_type);
                long newProfileUserId = loadingActivity.playlistUserId;
                // -1 means no user. A freshly created profile's user id wins, otherwise the
                // session's active user is used; if both are -1 a warning is logged and loading
                // still continues.
                long userId = newProfileUserId == -1L ? loadingActivity.sessionStore.getActiveUserId() : newProfileUserId;
                if (userId == -1L && loadingActivity.viewPager.getCurrentItem() != 0) {
                    Log.w("FadeMove", "Aucun utilisateur (ni nouveau profil, ni session active) pour associer la playlist. LoadM3UTask créera un user par défaut.");
                }
                // === RÉCUPÉRER LE NOM ET TYPE SELON L’ONGLET ACTIF ===
                String url = "";
                // url starts empty and also serves as the empty fallback for missing form fields
                // below; userName and password stay null unless an Xtream parse fills them.
                String userName = null;
                String password = null;

                int tabIndex = loadingActivity.viewPager.getCurrentItem();
                if (tabIndex == 1) {
                    IdFragment idFragment = loadingActivity.idFragment;
                    if (idFragment == null) {
                        return;
                    }
                    // Missing fields read as empty strings, and all values are trimmed before
                    // XtreamUrls checks them.
                    String serverUrl = idFragment.urlEditText != null ? idFragment.urlEditText.getText().toString().trim() : "";
                    String username = idFragment.usernameEditText != null ? idFragment.usernameEditText.getText().toString().trim() : "";
                    EditText editText = idFragment.passwordEditText;
                    String pass = (editText != null ? editText.getText().toString().trim() : url);
                    ParseResult res = XtreamUrls.fromCredentials(serverUrl, username, pass);
                    // On a failed parse its errorMessage is shown and the click ends without
                    // loading.
                    if (!res.success) {
                        loadingActivity.showValidationError((String) res.errorMessage);
                        return;
                    }
                    identifier = (String) res.identifier;
                    userName = (String) res.username;
                    password = (String) res.password;
                    // The server URL is taken from the parse result rather than from the raw
                    // field.
                    url = res.getServerUrl();
                    // Le nom de la playlist utilise l’identifiant
                    name = loadingActivity.getString(R.string.text_id_prefix, identifier);
                    type = loadingActivity.getString(R.string.text_id_type);
                } else if (tabIndex == 2) {
                    DirectUrlFragment directUrlFragment = loadingActivity.directUrlFragment;
                    if (directUrlFragment == null) {
                        return;
                    }
                    String rawUrl = directUrlFragment.editTextDirectUrl != null ? directUrlFragment.editTextDirectUrl.getText().toString().trim() : url;
                    // A blank or missing field stops here with a validation message.
                    if (rawUrl.isEmpty()) {
                        loadingActivity.showValidationError(loadingActivity.getString(R.string.toast_veuillez_saisir_une_url));
                        return;
                    }
                    // A URL recognized as Xtream is split into server, username and password and
                    // named like the identifier tab; anything else goes through the port check
                    // below.
                    boolean isXtreamLike = XtreamUrls.looksLikeXtreamUrl(rawUrl);
                    if (isXtreamLike) {
                        ParseResult res = XtreamUrls.parseXtreamUrl(rawUrl);
                        if (!res.success) {
                            loadingActivity.showValidationError((String) res.errorMessage);
                            return;
                        }
                        identifier = (String) res.identifier;
                        userName = (String) res.username;
                        password = (String) res.password;
                        // From here rawUrl holds only the server URL, which is what gets loaded.
                        rawUrl = res.getServerUrl();
                        String typeId = loadingActivity.getString(R.string.text_id_type);
                        name = loadingActivity.getString(R.string.text_id_prefix, identifier);
                        type = typeId;
                    }
                    boolean isId_Pattern = !isXtreamLike;
                    if (isId_Pattern) {
                        // Seule une URL dont le port est hors plage (hors chemins /c/ et /player_api.php)
                        // est chargée directement en M3U ; sinon on demande confirmation
                        boolean loadAsM3u = false;
                        // Example: a captured port of 8080 is in range, so the confirmation dialog
                        // is shown. A capture of 70000, or a non-numeric one, is out of range; if
                        // the URL has neither /c/ nor /player_api.php, it is then loaded as M3U
                        // after format validation. No match at all also leads to the dialog.
                        Matcher matcher = XtreamUrls.portPattern.matcher(rawUrl);
                        if (matcher.find()) {
                            String portText = matcher.group(1);
                            boolean isIdPort = false;
                            try {
                                int port = Integer.parseInt(portText);
                                // Valider la plage de port
                                isIdPort = (port >= 1 && port <= 65535);
                            } catch (NumberFormatException e) {
                                // Pas un port numérique valide
                            }

                            if (!isIdPort) {
                                boolean isM3uPath = rawUrl.contains("/c/") || rawUrl.contains("/player_api.php");
                                if (!isM3uPath) {
                                    // === VALIDER UNE URL complète ===
                                    try {
                                        // validateUrlFormat reports a bad URL by throwing
                                        // LoadException, whose message is shown; only when it
                                        // passes are the warning toast shown and the name derived
                                        // from the URL.
                                        loadingActivity.validateUrlFormat(rawUrl);
                                        String warning = loadingActivity.getString(R.string.toast_attention_le_parsing_m3u_direct_nest_pas_encore_pl);
                                        Toast.makeText(loadingActivity, warning, Toast.LENGTH_LONG).show();
                                        name = loadingActivity.extractPlaylistName(rawUrl);
                                        loadAsM3u = true;
                                    } catch (LoadException e) {
                                        // URL invalide
                                        loadingActivity.showValidationError(e.message);
                                        return;
                                    }
                                }
                            }
                        }

                        // The dialog takes over the decision and this click ends. The yes button
                        // gets the raw URL; the no button gets the URL, the still-default name and
                        // the resolved user id.
                        if (!loadAsM3u) {
                            // === Afficher la boîte de dialogue de confirmation ===
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(loadingActivity);
                            dialogBuilder.setTitle(loadingActivity.getString(R.string.dialog_url_potentiellement_id));
                            String message = loadingActivity.getString(R.string.dialog_cette_url_semble_etre_un_serveur_id_codes);
                            dialogBuilder.setMessage(message);
                            String btnOui = loadingActivity.getString(R.string.btn_oui);
                            dialogBuilder.setPositiveButton(btnOui, new androidx.media3.ui.DialogChoiceListener(loadingActivity, rawUrl, 3));
                            String btnNon = loadingActivity.getString(R.string.dialog_non_continuer_en_m3u);
                            dialogBuilder.setNegativeButton(btnNon, new PlaylistConfirmListener(loadingActivity, rawUrl, name, userId));
                            dialogBuilder.show();
                            return;
                        }
                    }

                    // Reached for an Xtream URL or for a URL accepted as direct M3U.
                    url = rawUrl;
                } else {
                    // Tab 0 returned earlier, so this covers any pager position beyond 2.
                    Toast.makeText(loadingActivity,
                            loadingActivity.getString(R.string.toast_veuillez_utiliser_longlet_url_ou_id),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Appel avec les paramètres appropriés
                loadingActivity.startLoading(url, name, type, url, userName, password, userId);
                return;
            }
            default: {
                // Same behaviour as variant 0, for 2 and for any other value.
                M3ULoadingActivity loadingActivity = this.activity;
                    if (loadingActivity.importTask != null) {
                        loadingActivity.showStopLoadingDialog();
                }
                return;
            }
        }
    }
}
