/*
 * MultiWrapper is one class whose behaviour is chosen by an integer kind fixed at construction,
 * acting on the object held in target. As a premium-access callback, onConfirm and onClose forward
 * to onAccessGranted and onAccessDenied. These switch on kind: 12 reloads a channel visibility
 * list, 14 marks a group visibility list parental-ready and refreshes it, 15 opens the
 * related-content panel of VideoPlayerActivity, and any other kind opens the program list of
 * VideoPlayerActivity_TV. As a Glide preload provider it reads a FilmsAdapter target, yielding at
 * most one string per position and building the request for it.
 */
package app.tagged;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.leanback.app.DetailsSupportFragment;

import app.util.TimeUtils;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.epg.DaySelectorAdapter;
import app.epg.FilmsAdapter;
import app.epg.ChannelAdapter2;
import app.epg.SwitchRunnable;
import app.epg.TypedDelegate;



import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;





public final class MultiWrapper implements app.util.PremiumCallback, com.bumptech.glide.ListPreloader.PreloadModelProvider {
    /**
     * Fixed per instance and must match the runtime type of target, because every callback casts
     * target without checking; a mismatch throws ClassCastException.
     */
    public final int kind;
    public Object target;
    private final void reset() { }
    private final void release() { }

    /**
     * Leaves target null, so any callback that casts and dereferences it fails unless the public
     * target field is assigned first.
     */
    public MultiWrapper(int kind) {
        this.kind = kind;
    }

    public MultiWrapper(Object value, int kind) {
        this.kind = kind;
        this.target = value;
    }

    public MultiWrapper(final Map map) {
        kind = 17;
        target = (Map) map;
    }

    /**
     * Puts the caller's own buffer in big-endian order, which changes multi-byte reads for every
     * holder of that buffer, not just this wrapper.
     */
    public MultiWrapper(final ByteBuffer buffer) {
        kind = 9;
        target = buffer;
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Kind 28 starts with its own new, empty HashMap rather than sharing a caller's map as the Map
     * constructor does.
     */
    public MultiWrapper() {
        this.kind = 28;
        this.target = new HashMap();
    }

    /**
     * Kinds 12 and 14 ignore a refusal, 15 only logs under the player tag, and every other kind
     * logs under the TV player tag; case 15 breaks out of the switch, which also ends the method.
     */
    @Override public void onAccessDenied() {
        switch(this.kind) {
            case 12: {
                return;
            }
            case 14: {
                return;
            }
            case 15: {
                Log.d("VideoPlayerActivity", "[RelatedContent] Acc\u00e8s aux panneaux lat\u00e9raux refus\u00e9 - utilisateur non premium");
                break;
            }
            default: {
                Log.d("VideoPlayerActivity_TV", "Acc\u00e8s aux panneaux lat\u00e9raux refus\u00e9 - utilisateur non premium");
                return;
            }
        }
    }

    /**
     * Each case casts target to the type it expects for that kind, and the default case covers
     * every kind not listed, including 9, 17 and 28.
     */
    @Override public void onAccessGranted() {
        switch(this.kind) {
            case 12: {
                ((ChannelVisibilityListFragment) this.target).loadChannels();
                return;
            }
            case 14: {
                // parentalReady is set before refreshAdapter so the refresh already sees the
                // fragment as ready.
                GroupVisibilityListFragment fragment = (GroupVisibilityListFragment) this.target;
                fragment.parentalReady = true;
                fragment.refreshAdapter();
                return;
            }
            case 15: {
                VideoPlayerActivity activity = (VideoPlayerActivity) this.target;
                //Vérification des conditions
                if(activity.relatedContentPanel == null) {
                    // Returns early when there is no panel to show; the following check likewise
                    // returns when the panel is already visible, so repeated grants do not restart
                    // the animation.
                    Log.e("VideoPlayerActivity", "[RelatedContent] relatedContentPanel est null ! V\u00e9rifier setupRelatedContentPanel()");
                    return;
                }

                if(activity.relatedPanelVisible) {
                    Log.d("VideoPlayerActivity", "[RelatedContent] Panneau d\u00e9j\u00e0 visible, ignorer la demande d'affichage");
                    return;
                }

                Log.d("VideoPlayerActivity", "[RelatedContent] Conditions valid\u00e9es, affichage du panneau");
                // The flag is set before the other panels close and the animation starts, so a
                // second grant arriving meanwhile stops at the visible check above.
                activity.relatedPanelVisible = true;

                //Fermer le panneau gauche si ouvert
                if(activity.filmInfoVisible) {
                    Log.d("VideoPlayerActivity", "[RelatedContent] Fermeture du panneau gauche avant affichage");
                    // Series close the film info panel with hideFilmInfoPanel, and other content
                    // uses the quiet variant.
                    if(activity.isSeries) {
                        activity.hideFilmInfoPanel();
                    } else {
                        activity.hideFilmInfoPanelQuiet();
                    }
                }

                //Fermer les contrôles si visibles
                if(activity.controlsVisible) {
                    Log.d("VideoPlayerActivity", "[RelatedContent] Fermeture des contr\u00f4les avant affichage");
                    activity.hideControls();
                }

                //Mettre à jour le titre selon le type de contenu
                TextView titleView =
                        activity.relatedPanelTitle;
                if(titleView != null) {
                    // The panel title depends on isSeries: same-series text for series, same-group
                    // text otherwise.
                    String title = activity.isSeries ? activity.getString(R.string
                                    .text_contenu_meme_serie) : activity.getString(R.string.text_contenu_meme_groupe);
                    titleView.setText(((CharSequence) title));
                }
                else {
                    Log.w("VideoPlayerActivity", "[RelatedContent] relatedPanelTitleTextView est null");
                }

                //Rendre le panneau visible avant l'animation
                activity.relatedContentPanel.setVisibility(View.VISIBLE);
                // The panel is made visible before startAnimation, so the slide-in animation has a
                // visible view to animate.
                Log.d("VideoPlayerActivity", "[RelatedContent] Panneau mis \u00e0 VISIBLE, d\u00e9marrage animation");

                activity.relatedContentPanel.startAnimation
                        (activity.slideInRightAnim);

                //Petit délai avant la suite
                activity.handler.postDelayed(new SwitchRunnable
                        (this, 14), 100);
                return;
            }
            default: {
                VideoPlayerActivity_TV tvActivity = (VideoPlayerActivity_TV) this.target;
                // Does nothing when the program panel is missing or already shown; otherwise it is
                // flagged visible before any loading begins.
                if(tvActivity.programListPanel != null && !tvActivity.programListVisible) {
                    Log.d("VideoPlayerActivity_TV", "Affichage de la liste des programmes - R\u00e9initialisation \u00e0 aujourd'hui");
                    tvActivity.programListVisible = true;
                    // The selected date is reset to today in the zone from TimeUtils.getZone and
                    // stored on the activity, so each opening starts from today whatever day was
                    // chosen before.
                    java.time.LocalDate today = tvActivity.selectedDate = java.time.LocalDate.now(TimeUtils.getZone(tvActivity));
                    DaySelectorAdapter dayAdapter = tvActivity.daySelectorAdapter;
                    if(dayAdapter != null) {
                        dayAdapter.setSelectedDate(today);
                    }
                    ChaineTVEntity channel = tvActivity.currentChannel;
                    if(channel != null) {
                        // With a channel, its available days are loaded; without one, the day
                        // selector receives an empty list so no stale days remain.
                        tvActivity.loadChannelDays(channel);
                    }
                    else {
                        androidx.recyclerview.widget.ListAdapter listAdapter = tvActivity.daySelectorAdapter;
                        if(listAdapter != null) {
                            listAdapter.submitList(new ArrayList<>());
                        }
                    }
                    tvActivity.programListPanel.setVisibility(View.VISIBLE);
                    tvActivity.programListPanel.startAnimation(tvActivity.programListSlideIn);
                    // currentChannel is read again after loadChannelDays; when present, the header
                    // shows its name and logo and programs load for the date just set.
                    ChaineTVEntity shownChannel = tvActivity.currentChannel;
                    if(shownChannel != null) {
                        TextView nameView = tvActivity.channelNameTextView;
                        if(nameView != null) {
                            nameView.setText(VideoPlayerActivity_TV.getChannelTitle(shownChannel));
                        }
                        ImageView logoView = tvActivity.channelLogoImageView;
                        // The logo is requested only when the channel has a non-null URL, with
                        // ic_channels as the placeholder while it loads.
                        if(logoView != null && tvActivity.currentChannel.getLogoUrl() != null) {
                            com.bumptech.glide.Glide.with(logoView).load(tvActivity.currentChannel.getLogoUrl()).placeholder(R.drawable.ic_channels).into(tvActivity.channelLogoImageView);
                        }
                        tvActivity.loadPrograms(tvActivity.currentChannel, tvActivity.selectedDate);
                    }
                    else {
                        // With no channel, the empty-state view is shown, the programs and loading
                        // views are hidden, and the program adapter is given an empty list.
                        View noChannelView = tvActivity.noChannelView;
                        if(noChannelView != null) {
                            noChannelView.setVisibility(View.VISIBLE);
                        }
                        View programsView = tvActivity.programsContainer;
                        if(programsView != null) {
                            programsView.setVisibility(View.GONE);
                        }
                        View loadingView = tvActivity.loadingView;
                        if(loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        ChannelAdapter2 programAdapter = tvActivity.programAdapter;
                        if(programAdapter != null) {
                            programAdapter.submitList(new ArrayList<>(), null);
                        }
                    }
                }
                return;
            }
        }

    }

    /**
     * Returns an immutable list of at most one string for a FilmsAdapter position: coverUrl for a
     * FilmEntity, groupTitle for a SerieEntity. Out-of-range positions, other item types, and null
     * or empty strings give an empty list. With three items, position 3 gives an empty list, and
     * position 0 holding a film with coverUrl "a" gives ["a"].
     */
    public List getRelatedIds(final int position) {
        FilmsAdapter adapter = (FilmsAdapter) this.target;
        if(position >= 0 && position < adapter.items.size()) {
            String value = null;
            Object item = adapter.items.get(position);
            if(item instanceof FilmEntity) {
                value = ((FilmEntity)item).coverUrl;
            }
            else if(item instanceof SerieEntity) {
                value = ((SerieEntity)item).groupTitle;
            }

            if(value != null && !value.isEmpty()) {
                return Collections.singletonList(((Object)value));
            }

            return Collections.emptyList();
        }

        return Collections.emptyList();
    }


    /** The premium dialog's confirm: access granted. */
    @Override public void onConfirm() {
        onAccessGranted();
    }

    /** The premium dialog's close: access denied. */
    @Override public void onClose() {
        onAccessDenied();
    }

    /** Kind 13: the poster URL that the films grid preloads for a position. */
    @Override public List getPreloadItems(final int position) {
        return getRelatedIds(position);
    }

    /**
     * Builds the request from the adapter's context, so target must be a FilmsAdapter. Each
     * preload model is loaded with FilmsActivity.posterRequestOptions() applied.
     */
    @Override public com.bumptech.glide.RequestBuilder getPreloadRequestBuilder(final Object url) {
        FilmsAdapter adapter = (FilmsAdapter) this.target;
        return com.bumptech.glide.Glide.with(adapter.context).load(url).apply(com.albevo.wave_iptv.FilmsActivity.posterRequestOptions());
    }
}
