/*
 * Runs one of three background jobs chosen by mode. It reads its inputs from the untyped target,
 * serializable and param fields, whose meaning differs per mode. Mode 0 checks and saves an edited
 * playlist and reports through the edit view model's LiveData. Mode 1 finds the programme to show
 * for a channel, first from the stored current programme and then from today's schedule, and hands
 * it to the UI thread. Any other mode renders a QR bitmap and posts it through a Handler. No path
 * returns a value, so callers observe results only through those LiveData values or posted
 * runnables.
 */
package app.background;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import app.util.EpgTimezone;
import app.util.IptvUtils;
import app.util.ThreeTenZoneGuard;

import app.epg.ProgramInfo;
import app.epg.ProgramInfoUpdater;
import app.epg.EpgItem;

import api.IdApiClient;

import app.session.SessionManager2;

import org.threeten.bp.LocalDate;

import app.playback.QrImageUpdater;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    /**
     * Cast according to mode: the playlist type in mode 0, the channel in mode 1, and the QR text
     * in any other mode.
     */
    public final Serializable serializable;

    /**
     * Holds the edit view model in mode 0 and the player activity in mode 1. The QR path takes its
     * activity from param6 instead.
     */
    public final Object target;

    /**
     * Mode 0 puts server URL, username, password, M3U URL, EPG URL and name in param1 to param6.
     * Mode 1 puts five TextViews there, with a ProgressBar in param5. Other modes use a Handler, a
     * boolean[], a String[], a label TextView, an ImageView and the activity.
     */
    public final Object param1;
    public final Object param2;
    public final Object param3;
    public final Object param4;
    public final Object param5;
    public final Object param6;
    /**
     * Selects the job: 0 saves a playlist, 1 resolves programme info, and any other value builds a
     * QR code.
     */
    public final int mode;

    public BackgroundTask(Object target, Serializable serializable, Object param1, Object param2, Object param3, Object param4, Object param5, Object param6 , int mode) {
        this.mode = mode;
        this.target = target;
        this.serializable = serializable;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.param6 = param6;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                EditPlaylistViewModel editPlaylistViewModel = (EditPlaylistViewModel)target;
                String type = (String)serializable;
                String serverUrl = (String) param1;
                String username = (String)param2;
                String password = (String)param3;
                String m3uUrl = (String)param4;
                String epgUrl = (String)param5;
                String name = (String)param6;
                // All of these LiveData are written with postValue, which may be called from any
                // thread, unlike setValue.
                MutableLiveData isSaving = editPlaylistViewModel.isSaving;
                MutableLiveData nameError = editPlaylistViewModel.nameError;
                SessionManager2 sessionManager = editPlaylistViewModel.preferences;
                MutableLiveData portalError = editPlaylistViewModel.portalError;
                try {
                    // Without the loaded original there is nothing to compare or update. The
                    // exception reaches the outer catch, which reports it through the save-error
                    // format.
                    if (editPlaylistViewModel.playlist == null) {
                        String condition = editPlaylistViewModel.getApplication().getString(R.string.error_playlist_originale_non_chargee);
                        throw new IllegalStateException(condition);
                    }
                    // The credentials are checked against the server only for the id type, and
                    // only when server URL, username or password differs from the stored playlist.
                    // Renaming a playlist therefore makes no network call.
                    if ("id".equalsIgnoreCase(type) && (!TextUtils.equals(editPlaylistViewModel.playlist.getServerUrl(), serverUrl) || !TextUtils.equals(editPlaylistViewModel.playlist.getUsername(), username) || !TextUtils.equals(editPlaylistViewModel.playlist.getPassword(), password))) {
                        IdApiClient idApiClient = new IdApiClient(serverUrl, username, password);
                        CompletableFuture completableFuture = idApiClient.fetchAccountInfo();
                        try {
                            // Blocks for up to 15 seconds. A timeout, an interrupted wait or a
                            // failed future throws, and the catch below handles it the same way as
                            // a reply without user_info.
                            JSONObject json = (JSONObject) completableFuture.get(15, TimeUnit.SECONDS);
                            idApiClient.reset();
                            if (json == null || !json.has("user_info")) {
                                String condition = editPlaylistViewModel.getApplication().getString(R.string.error_echec_authentification_id_edit);
                                // Thrown inside the same try, so it is caught by the catch just
                                // below, not the outer one.
                                throw new Exception(condition);
                            }
                        } catch (Exception ex) {
                            // The client is reset on both the success and failure paths. A failed
                            // check posts its message through the verification format and returns
                            // without changing the playlist or posting to portalError.
                            idApiClient.reset();
                            String errRefetch = editPlaylistViewModel.getApplication().getString(R.string.error_echec_verification_format);
                            String format = ex.getMessage();
                            Object[] fo = new Object[1];
                            fo[0] = format;
                            errRefetch = (String) String.format((String)errRefetch, fo);

                            nameError.postValue(errRefetch);
                            isSaving.postValue(Boolean.FALSE);
                            return;
                        }
                    } else if ("M3U_URL".equalsIgnoreCase(type) && TextUtils.equals(editPlaylistViewModel.playlist.getServerUrl(), m3uUrl)) {
                        TextUtils.equals(editPlaylistViewModel.playlist.getEpgUrl(), epgUrl);
                    }
                    PlaylistEntity playlist = editPlaylistViewModel.playlist;
                    // Each `^ true` negates its comparison, and `|` evaluates every operand.
                    // changed starts true when the trimmed name or the type differs from the
                    // stored value.
                    boolean changed = (TextUtils.equals(playlist.getName(), name.trim()) ^ true) | (TextUtils.equals(playlist.getType(), type) ^ true);

                    // The id type stores the portal URL as the server URL; any other type stores
                    // the M3U URL there.
                    String newServerUrl = "id".equalsIgnoreCase(type) ? serverUrl : m3uUrl;


                    changed |= TextUtils.equals(playlist.getServerUrl(), newServerUrl) ^ true;

                    // Non-id types clear the stored username and password to null.
                    String newUsername = "id".equalsIgnoreCase(type) ? username : null;

                    String newPassword = "id".equalsIgnoreCase(type) ? password : null;

                    // The EPG URL is kept for type M3U even when it is empty; other types keep it
                    // only when it is non-empty. For example, type M3U_URL with an empty EPG URL
                    // stores null.
                    String newEpgUrl = ("M3U".equalsIgnoreCase(type) || !TextUtils.isEmpty(epgUrl)) ? epgUrl : null;

                    // needsUpdate is true if any stored field differs from its new value. Example:
                    // an id playlist where only the password changed gives changed false, the
                    // password test true, and so needsUpdate true.
                    boolean needsUpdate = changed | (TextUtils.equals(playlist.getUsername(), newUsername) ^ true) | (TextUtils.equals(playlist.getPassword(), newPassword) ^ true) | (TextUtils.equals(playlist.getEpgUrl(), newEpgUrl) ^ true);
                    // The in-memory entity is overwritten even when nothing differs; only the DAO
                    // write below is skipped.
                    playlist.setName(name.trim());
                    playlist.setType(type);
                    playlist.setServerUrl(newServerUrl);
                    playlist.setUsername(newUsername);
                    playlist.setPassword(newPassword);
                    playlist.setEpgUrl(newEpgUrl);
                    if (needsUpdate) {
                        editPlaylistViewModel.playlistDao.updatePlaylist(playlist);
                    }
                    if (playlist.getPlaylistId() == sessionManager.getActivePlaylistId()) {
                        sessionManager.setActivePlaylistId(playlist.getPlaylistId());
                    }
                    // On success isSaving is cleared and portalError receives TRUE; the outer
                    // catch posts FALSE instead.
                    isSaving.postValue(Boolean.FALSE);
                    portalError.postValue(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    // Ends here: any failure the credential check does not handle, including a
                    // null name reaching trim().
                    Log.e("EditPlaylistVM", "Erreur lors de la sauvegarde de la playlist", e);

                    String err = editPlaylistViewModel.getApplication().getString(R.string.error_sauvegarde_format);

                    String format = e.getMessage();
                    Object[] fo = new Object[1];
                    fo[0] = format;
                    // The exception message is passed as the only format argument.
                    err = (String) String.format(err, fo);


                    nameError.postValue(err);

                    isSaving.postValue(Boolean.FALSE);
                    portalError.postValue(Boolean.FALSE);
                }
                return;
            case 1:



                VideoPlayerActivity_TV tv = (VideoPlayerActivity_TV) target;

                // The channel may be null. The lookups are then skipped, but the UI updater still
                // runs with null programme info.
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) serializable;
                TextView textView = (TextView)param1;
                TextView textView2 = (TextView) param2;
                TextView textView3 = (TextView) param3;
                TextView textView4 = (TextView)param4;
                ProgressBar progressBar = (ProgressBar) param5;
                TextView textView5 = (TextView)param6;

                ProgramInfo programInfo = null;
                if (chaineTVEntity != null) {
                    try {
                        long nowMillis = System.currentTimeMillis();
                        // Both offsets are used here only for the log line.
                        int programOffsetMinutes = EpgTimezone.getOffsetShift(tv);
                        int displayOffsetMinutes = EpgTimezone.getCurrentOffset(tv);
                        Log.d("VideoPlayerActivity_TV", "[TIME] nowLocal=" + VideoPlayerActivity_TV.formatLocalTime(nowMillis) + " tz=" + TimeZone.getDefault().getID() + ", nowUTC=" + VideoPlayerActivity_TV.formatUtcTime(nowMillis) + ", progOffsetMin=" + programOffsetMinutes + ", displayOffsetMin=" + displayOffsetMinutes);
                        EPGEntity currentProgram = tv.findCurrentProgram(chaineTVEntity);
                        if (currentProgram != null) {
                            // Stored times are text of fourteen digits, a space and a zone offset.
                            // The offset in each string fixes the instant; UTC only sets the
                            // formatter's default zone.
                            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = dateFormat.parse(currentProgram.startTime);
                            Date date2 = dateFormat.parse(currentProgram.stopTime);
                            // parse throws on malformed text rather than returning null. The catch
                            // logs it, programInfo stays null, and the schedule fallback runs.
                            if (date != null && date2 != null) {
                                Log.d("VideoPlayerActivity_TV", "[LIVE] DB current program='" + currentProgram.title + "' startUTC=" + VideoPlayerActivity_TV.formatUtcTime(date.getTime()) + " (disp=" + VideoPlayerActivity_TV.formatLocalTime(IptvUtils.toDisplayTime(tv, date.getTime())) + "), endUTC=" + VideoPlayerActivity_TV.formatUtcTime(date2.getTime()) + " (disp=" + VideoPlayerActivity_TV.formatLocalTime(IptvUtils.toDisplayTime(tv, date2.getTime())) + ")");
                                programInfo = new ProgramInfo(currentProgram.title, currentProgram.description, date.getTime(), date2.getTime());
                            }
                        }
                    } catch (Exception e2) {
                        Log.e("VideoPlayerActivity_TV", "resolvePanelProgramInfo: error while querying current programme for " + chaineTVEntity.tvgId, e2);
                    }
                    // Fallback used when the store had no current programme or its times failed to
                    // parse.
                    if (programInfo == null) {
                        try {
                            // Today's date is taken in the zone that ThreeTenZoneGuard resolves.
                            List<EpgItem> slots = tv.fetchPrograms(chaineTVEntity, LocalDate.now(ThreeTenZoneGuard.resolveSystemZone(tv)));
                            if (!slots.isEmpty()) {
                                // Read once before the loop and used for the distances. The live
                                // check below reads the clock again for each slot.
                                long currentTimeMillis = System.currentTimeMillis();
                                Iterator<EpgItem> iterator = slots.iterator();
                                long bestDistance = Long.MAX_VALUE;
                                EpgItem selected = null;
                                EpgItem liveSlot = null;
                                // Prefer the slot airing now; otherwise the one closest to now in display time.
                                while (iterator.hasNext()) {
                                    EpgItem slot = iterator.next();
                                    // Null entries in the schedule are skipped.
                                    if (slot == null) {
                                        continue;
                                    }
                                    long nowMillis = System.currentTimeMillis();
                                    long startMillis = slot.startTime;
                                    long endMillis = slot.endTime;
                                    // A slot airing now, by its raw stored times, wins at once and
                                    // ends the search.
                                    if (nowMillis >= startMillis && nowMillis < endMillis) {
                                        liveSlot = slot;
                                        break;
                                    }
                                    // Distance is 0 when now lies inside the slot's display
                                    // window, otherwise the gap to its nearer edge. Example:
                                    // 20:00–21:00 with now at 21:30 gives 30 minutes. A
                                    // 22:00–23:00 slot also gives 30 minutes, but the strict `<`
                                    // below keeps the earlier slot in list order.
                                    long displayStart = IptvUtils.toDisplayTime(tv, startMillis);
                                    long displayEnd = IptvUtils.toDisplayTime(tv, endMillis);
                                    long distance;
                                    if (currentTimeMillis < displayStart) {
                                        distance = displayStart - currentTimeMillis;
                                    } else {
                                        distance = currentTimeMillis > displayEnd ? currentTimeMillis - displayEnd : 0L;
                                    }
                                    if (distance < bestDistance) {
                                        bestDistance = distance;
                                        selected = slot;
                                    }
                                }
                                // A live slot overrides the nearest one.
                                if (liveSlot != null) {
                                    selected = liveSlot;
                                }

                                if (selected != null) {
                                    Log.d("VideoPlayerActivity_TV", "[LIVE-FALLBACK] selected='" + selected.title + "' startUTC=" + VideoPlayerActivity_TV.formatUtcTime(selected.startTime) + " (disp=" + VideoPlayerActivity_TV.formatLocalTime(IptvUtils.toDisplayTime(tv, selected.startTime)) + "), endUTC=" + VideoPlayerActivity_TV.formatUtcTime(selected.endTime) + " (disp=" + VideoPlayerActivity_TV.formatLocalTime(IptvUtils.toDisplayTime(tv, selected.endTime)) + ")");
                                    // ProgramInfo receives the raw stored start and end times, not
                                    // display times.
                                    programInfo = new ProgramInfo(selected.title, selected.description, selected.startTime, selected.endTime);
                                }
                            }
                        } catch (Exception e2) {
                            Log.e("VideoPlayerActivity_TV", "resolvePanelProgramInfo: error while loading TVProgram list for channel " + chaineTVEntity.tvgId, e2);
                        }
                    }
                }
                // The views are passed to ProgramInfoUpdater and touched only when it runs on the
                // UI thread.
                tv.runOnUiThread(new ProgramInfoUpdater(tv, chaineTVEntity, programInfo, textView, textView2, textView3, textView4, progressBar, textView5));
                return;

            default:

                // Empty or null text yields a null bitmap, which is still posted to the updater.
                String qrContent = (String)serializable;
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(qrContent)) {
                    try {
                        Map<EncodeHintType,Object> hashMap = new HashMap<>();
                        // UTF-8 allows non-ASCII text to be encoded, and MARGIN 1 asks for a quiet
                        // zone one module wide.
                        hashMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                        hashMap.put(EncodeHintType.MARGIN,1);

                        // The writer scales the code to a 512 by 512 matrix, the size the bitmap
                        // and loops below assume.
                        BitMatrix matrix = new QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, 512, 512, hashMap);
                        bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                        int x = 0;
                        while (x < 512) {
                            int y = 0;
                            while (y < 512) {
                                // Each set matrix cell becomes one ARGB colour and each clear cell
                                // the other. This takes one setPixel call per pixel, 262144 in
                                // all.
                                bitmap.setPixel(x, y, matrix.get(x, y) ? -16777216 : -1);
                                ++y;
                            }
                            ++x;
                        }



                    } catch (Exception e) {
                        // Any encoding failure leaves a null bitmap rather than a partly drawn
                        // one.
                        bitmap = null;
                    }
                }

                TextView qrLabel=(TextView) this.param4;
                ImageView qrImage=(ImageView) this.param5;
                VideoPlayerActivity_TV activity=(VideoPlayerActivity_TV) this.param6;


                // param2 and param3 must be a boolean[] and a String[]; otherwise these casts
                // throw.
                QrImageUpdater qrImageUpdater = new QrImageUpdater((boolean[])param2,(String[]) param3,qrContent,bitmap,qrLabel,qrImage,activity);


                Handler handler=(Handler) this.param1;
                // The result reaches the UI only through the Handler in param1.
                handler.post(qrImageUpdater);

                break;
        }
    }

}
