/*
 * Gathers playback statistics and renders them as text sections for a diagnostics display.
 * Counters and last-seen decoder, format, bandwidth and session values sit in atomic and volatile
 * fields, and analyticsListener is built around this instance. createDiagnostics reads those
 * fields together with live player state, build properties and network state, and assigns one
 * string per section to a GroupRepositoryOrReport. The formatting helpers turn unset or
 * non-positive values into the localized N/A string. reset restores the initial values, and
 * releasePlayer detaches the listener from a player.
 */
package app.playback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.widget.NestedScrollView;
import androidx.leanback.widget.GroupRepositoryOrReport;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;

import app.util.IptvUtils;

import com.haxapps.waveiptv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class PlaybackDiagnostics {

    /**
     * Read through get() when rendering; reset sets both back to 0.
     */
    public final AtomicInteger droppedFrames = new AtomicInteger();
    public final AtomicInteger audioUnderruns = new AtomicInteger();
    public volatile String videoDecoderName = "unknown";
    /**
     * Sentinel meaning no init time has been recorded; while it holds, the " (init … ms)" suffix
     * is left out of the video decoder line.
     */
    public volatile long videoInitTimeMs = -9223372036854775807L;
    public volatile String audioDecoderName = "unknown";
    public volatile long audioInitTimeMs = -9223372036854775807L;
    public volatile Format videoFormat;
    public volatile Format audioFormat;
    /**
     * Starts non-positive, so formatLongBitrate renders N/A until a real estimate is stored.
     */
    public volatile long bandwidthEstimate = -2147483647L;
    public volatile int audioSessionId = C.AUDIO_SESSION_ID_UNSET;

    /**
     * Fallback target for releasePlayer, which also clears this field when it detaches from the
     * same instance.
     */
    public ExoPlayer player;

    /**
     * Built once per diagnostics instance, so the same listener object can be removed later in
     * releasePlayer.
     */
    public final PlaybackMetricsListener analyticsListener = new PlaybackMetricsListener(this);

    public static GroupRepositoryOrReport createDiagnostics(final PlaybackDiagnostics playbackDiagnostics, final Context context, final Locale locale,
                                  final ExoPlayer player, final boolean isPassthroughActive, final boolean isPassthroughSupported,
                                  final boolean isPassthroughPreferred, final AudioCapabilities audioCapabilities,
                                  final String originalUrl) {
        final GroupRepositoryOrReport diagnostics = new GroupRepositoryOrReport(0);
        // The N/A text is fetched once and reused for every section that has nothing to show.
        final String na = context.getString(R.string.text_na_uppercase);

        StringBuilder sbDeviceInfo = new StringBuilder();
        sbDeviceInfo.append("Manufacturer: ").append(valueOrNotAvailable(context, Build.MANUFACTURER)).append("\n");
        sbDeviceInfo.append("Model: ").append(valueOrNotAvailable(context, Build.MODEL)).append("\n");
        sbDeviceInfo.append("Brand: ").append(valueOrNotAvailable(context, Build.BRAND)).append("\n");
        sbDeviceInfo.append("Device: ").append(valueOrNotAvailable(context, Build.DEVICE)).append("\n");
        sbDeviceInfo.append("Hardware: ").append(valueOrNotAvailable(context, Build.HARDWARE)).append("\n");
        sbDeviceInfo.append("Android: ").append(valueOrNotAvailable(context, Build.VERSION.RELEASE)).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");

        PackageManager pm = context.getPackageManager();
        // A missing PackageManager reports false rather than failing.
        sbDeviceInfo.append("Android TV: ").append(pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)).append("\n");
        sbDeviceInfo.append("Locale: ").append(locale);

        diagnostics.e = sbDeviceInfo.toString();

        // Without a player, only the device and network sections carry real data; the general
        // section gets the empty-diagnostics text and the rest get N/A.
        if (player == null) {
            diagnostics.a = context.getString(R.string.dialog_diagnostics_empty);
            diagnostics.b = na;
            diagnostics.c = na;
            diagnostics.d = na;
            diagnostics.f = na;
            diagnostics.j_2 = playbackDiagnostics.getNetworkInfo(context, locale, null);
            return diagnostics;
        }

        final int playbackState = player.getPlaybackState();
        String stateName;
        switch (playbackState) {
            case Player.STATE_IDLE:      stateName = "IDLE";        break;
            case Player.STATE_BUFFERING: stateName = "BUFFERING";   break;
            case Player.STATE_READY:     stateName = "READY";       break;
            case Player.STATE_ENDED:     stateName = "ENDED";       break;
            default:                     stateName = "UNKNOWN(" + playbackState + ")"; break;
        }

        StringBuilder sbGeneral = new StringBuilder();
        sbGeneral.append("State: ").append(stateName).append("\n");
        sbGeneral.append("Is playing: ").append(player.isPlaying()).append("\n");
        sbGeneral.append("PlayWhenReady: ").append(player.getPlayWhenReady()).append("\n");
        sbGeneral.append("Position: ").append(formatTime(context, locale, player.getCurrentPosition()))
                .append(" / ").append(formatTime(context, locale, player.getDuration())).append("\n");
        sbGeneral.append("Buffered: ").append(formatTime(context, locale, player.getBufferedPosition()))
                .append(" (").append(player.getBufferedPercentage()).append("%)").append("\n");
        sbGeneral.append("Playback speed: ").append(String.format(locale, "%.2fx", player.getPlaybackParameters().speed)).append("\n");
        sbGeneral.append("Content live: ").append(player.isCurrentMediaItemLive()).append("\n");
        sbGeneral.append("Content dynamic: ").append(player.isCurrentMediaItemDynamic()).append("\n");
        sbGeneral.append("Last bandwidth estimate: ").append(formatLongBitrate(context, locale, playbackDiagnostics.bandwidthEstimate));

        diagnostics.a = sbGeneral.toString();

        Format currentVideoFormat = player.getVideoFormat();
        // When the player reports no current video format, the last one stored in videoFormat is
        // shown instead.
        if (currentVideoFormat == null) currentVideoFormat = playbackDiagnostics.videoFormat;

        StringBuilder sbVideo = new StringBuilder();
        if (currentVideoFormat != null) {
            sbVideo.append("Codec: ").append(getCodecDescription(context, currentVideoFormat)).append("\n");
            sbVideo.append("Codec family: ");
            if (TextUtils.isEmpty(currentVideoFormat.sampleMimeType)) {
                sbVideo.append(context.getString(R.string.text_na_uppercase));
            } else {
                // Common MIME types map to readable family names; any other type is printed as-is.
                switch (currentVideoFormat.sampleMimeType) {
                    case MimeTypes.VIDEO_H264: sbVideo.append("H.264 / AVC"); break;
                    case MimeTypes.VIDEO_H265: sbVideo.append("H.265 / HEVC"); break;
                    case MimeTypes.VIDEO_VP8:  sbVideo.append("VP8"); break;
                    case MimeTypes.VIDEO_VP9:  sbVideo.append("VP9"); break;
                    case MimeTypes.VIDEO_AV1:  sbVideo.append("AV1"); break;
                    case MimeTypes.VIDEO_MP4V: sbVideo.append("MPEG-4"); break;
                    case MimeTypes.VIDEO_MPEG2: sbVideo.append("MPEG-2"); break;
                    case MimeTypes.VIDEO_H263: sbVideo.append("H.263"); break;
                    default: sbVideo.append(currentVideoFormat.sampleMimeType); break;
                }
            }
            sbVideo.append("\n");
            sbVideo.append("Decoder: ").append(valueOrNotAvailable(context, playbackDiagnostics.videoDecoderName));
            if (playbackDiagnostics.videoInitTimeMs != -9223372036854775807L) sbVideo.append(" (init ").append(playbackDiagnostics.videoInitTimeMs).append(" ms)");
            sbVideo.append("\n");
            sbVideo.append("Resolution: ").append(currentVideoFormat.width).append("x").append(currentVideoFormat.height);
            VideoSize videoSize = player.getVideoSize();
            // The surface size is added only when known and different from the format, e.g.
            // "1920x1088 (surface 1920x1080)".
            if (videoSize.width > 0 && videoSize.height > 0) {
                if (videoSize.width != currentVideoFormat.width || videoSize.height != currentVideoFormat.height) {
                    sbVideo.append(" (surface ").append(videoSize.width).append("x").append(videoSize.height).append(")");
                }
            }
            sbVideo.append("\n");
            // The frame-rate line is omitted when the rate is unset or not positive.
            if (currentVideoFormat.frameRate != Format.NO_VALUE && currentVideoFormat.frameRate > 0) sbVideo.append("Frame rate: ").append(String.format(locale, "%.2f fps", currentVideoFormat.frameRate)).append("\n");
            // The average bitrate is preferred; the peak/overall bitrate is the fallback, and the
            // line is dropped if both are unset.
            if (currentVideoFormat.averageBitrate != Format.NO_VALUE) sbVideo.append("Bitrate: ").append(formatBitrate(context, locale, currentVideoFormat.averageBitrate)).append("\n");
            else if (currentVideoFormat.bitrate != Format.NO_VALUE) sbVideo.append("Bitrate: ").append(formatBitrate(context, locale, currentVideoFormat.bitrate)).append("\n");
            // Only non-square pixels are reported.
            if (currentVideoFormat.pixelWidthHeightRatio != Format.NO_VALUE && currentVideoFormat.pixelWidthHeightRatio != 1.0f) sbVideo.append("Pixel ratio: ").append(currentVideoFormat.pixelWidthHeightRatio).append("\n");
            if (currentVideoFormat.colorInfo != null) sbVideo.append("Color info: ").append(currentVideoFormat.colorInfo).append("\n");
        } else {
            sbVideo.append(na).append("\n");
        }
        // The dropped-frame count and tunneling flag are appended even when no format is known.
        sbVideo.append("Dropped frames: ").append(playbackDiagnostics.droppedFrames.get()).append("\n");
        sbVideo.append("Tunneling enabled: ").append(player.isTunnelingEnabled());
        diagnostics.b = sbVideo.toString();

        Format currentAudioFormat = player.getAudioFormat();
        if (currentAudioFormat == null) currentAudioFormat = playbackDiagnostics.audioFormat;

        StringBuilder sbAudio = new StringBuilder();
        if (currentAudioFormat != null) {
            sbAudio.append("Codec: ").append(getCodecDescription(context, currentAudioFormat)).append("\n");
            if (currentAudioFormat.channelCount != Format.NO_VALUE) {
                sbAudio.append("Channels: ");
                // Counts 1, 2, 6 and 8 use dedicated resource strings. Any other count, e.g. 4,
                // prints the number followed by the text_canaux string.
                switch (currentAudioFormat.channelCount) {
                    case 1: sbAudio.append(context.getString(R.string.text_mono)); break;
                    case 2: sbAudio.append(context.getString(R.string.validation_stéréo)); break;
                    case 6: sbAudio.append(context.getString(R.string.text_5_1)); break;
                    case 8: sbAudio.append(context.getString(R.string.text_7_1)); break;
                    default: sbAudio.append(currentAudioFormat.channelCount).append(" ").append(context.getString(R.string.text_canaux)); break;
                }
                sbAudio.append("\n");
            }
            if (currentAudioFormat.sampleRate != Format.NO_VALUE) {
                sbAudio.append("Sample rate: ");
                if (currentAudioFormat.sampleRate > 0) {
                    // The rate is shown in kHz, e.g. 48000 becomes 48.0 in the text_khz_format
                    // pattern.
                    sbAudio.append(String.format(locale, context.getString(R.string.text_khz_format), currentAudioFormat.sampleRate / 1000.0));
                } else {
                    sbAudio.append(context.getString(R.string.text_na_uppercase));
                }
                sbAudio.append("\n");
            }
            if (currentAudioFormat.pcmEncoding != Format.NO_VALUE) sbAudio.append("PCM encoding: ").append(getEncodingName(currentAudioFormat.pcmEncoding)).append("\n");
            if (currentAudioFormat.averageBitrate != Format.NO_VALUE) sbAudio.append("Bitrate: ").append(formatBitrate(context, locale, currentAudioFormat.averageBitrate)).append("\n");
            else if (currentAudioFormat.bitrate != Format.NO_VALUE) sbAudio.append("Bitrate: ").append(formatBitrate(context, locale, currentAudioFormat.bitrate)).append("\n");
        } else {
            sbAudio.append(na).append("\n");
        }
        sbAudio.append("Decoder: ").append(valueOrNotAvailable(context, playbackDiagnostics.audioDecoderName));
        if (playbackDiagnostics.audioInitTimeMs != -9223372036854775807L) sbAudio.append(" (init ").append(playbackDiagnostics.audioInitTimeMs).append(" ms)");
        sbAudio.append("\n");
        // The session id shows N/A while it still equals the unset constant.
        sbAudio.append("Audio session: ").append(playbackDiagnostics.audioSessionId == C.AUDIO_SESSION_ID_UNSET ? na : String.valueOf(playbackDiagnostics.audioSessionId)).append("\n");
        sbAudio.append("Passthrough active: ").append(isPassthroughActive).append("\n");
        sbAudio.append("Passthrough supported: ").append(isPassthroughSupported).append("\n");
        sbAudio.append("Passthrough preferred: ").append(isPassthroughPreferred).append("\n");
        sbAudio.append("Audio capabilities: ");

        if (audioCapabilities == null) {
            sbAudio.append(context.getString(R.string.text_na_uppercase));
        } else {
            List<String> supportedEnc = new ArrayList<>();
            // Each listed encoding is probed, and an exception from a probe leaves that encoding
            // out. The names are sorted, so the order of supportedEncodings does not affect the
            // output.
            for (int encoding : supportedEncodings) {
                try { if (audioCapabilities.supportsEncoding(encoding)) supportedEnc.add(getEncodingName(encoding)); }
                catch (Exception ignored) {}
            }
            Collections.sort(supportedEnc);
            sbAudio.append("Max ").append(audioCapabilities.getMaxChannelCount()).append(" ch, ")
                    .append(supportedEnc.isEmpty() ? context.getString(R.string.text_na_uppercase) : TextUtils.join(", ", supportedEnc));
        }
        sbAudio.append("\n");
        sbAudio.append("Audio underruns: ").append(playbackDiagnostics.audioUnderruns.get());
        diagnostics.c = sbAudio.toString();

        StringBuilder sbUrl = new StringBuilder();
        // A given originalUrl takes priority. Otherwise the current media item's URI is used, and
        // only in that fallback are the video label and declared MIME type added.
        String urlToRender = originalUrl;
        if (TextUtils.isEmpty(urlToRender)) {
            Format curVideoFormat = player.getVideoFormat();
            if (curVideoFormat != null && !TextUtils.isEmpty(curVideoFormat.label)) {
                sbUrl.append("Label: ").append(curVideoFormat.label).append("\n");
            }
            if (player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration != null
                    && player.getCurrentMediaItem().localConfiguration.uri != null) {
                urlToRender = player.getCurrentMediaItem().localConfiguration.uri.toString();
                if (!TextUtils.isEmpty(player.getCurrentMediaItem().localConfiguration.mimeType)) {
                    sbUrl.append("Declared MIME: ").append(player.getCurrentMediaItem().localConfiguration.mimeType).append("\n");
                }
            }
        }

        if (!TextUtils.isEmpty(urlToRender)) {
            sbUrl.append("URL: ").append(urlToRender);
            // Scheme, host and path are listed under the URL; an exception while parsing leaves
            // just the URL line.
            try {
                Uri uri = Uri.parse(urlToRender);
                if (uri != null) {
                    sbUrl.append("\n").append("Scheme: ").append(valueOrNotAvailable(context, uri.getScheme()));
                    sbUrl.append("\n").append("Host: ").append(valueOrNotAvailable(context, uri.getHost()));
                    sbUrl.append("\n").append("Path: ").append(valueOrNotAvailable(context, uri.getPath()));
                }
            } catch (Exception e) {}
        } else sbUrl.append(na);
        String preferredFormat = IptvUtils.getPreferredFormat(context);
        // Any stored value other than "hls", including null, is shown as TS; calling equals on the
        // literal avoids a null dereference.
        sbUrl.append("\n").append("Preferred format: ").append("hls".equals(preferredFormat) ? "HLS" : "TS");
        sbUrl.append("\n").append("Media duration: ").append(formatTime(context, locale, player.getDuration()));
        diagnostics.d = sbUrl.toString();

        Tracks tracks = player.getCurrentTracks();
        StringBuilder sbExtra = new StringBuilder();
        sbExtra.append("Renderer count: ").append(player.getRendererCount()).append("\n");
        // A null Tracks counts as zero groups.
        sbExtra.append("Track groups: ").append(tracks != null ? tracks.getGroups().size() : 0).append("\n");
        sbExtra.append("Repeat mode: ").append(player.getRepeatMode()).append("\n");
        sbExtra.append("Shuffle enabled: ").append(player.getShuffleModeEnabled()).append("\n");
        sbExtra.append("Volume: ").append(String.format(locale, "%.2f", player.getVolume())).append("\n");
        DeviceInfo deviceInfo = player.getDeviceInfo();
        if (deviceInfo != null) {
            // The playback type is printed as its raw integer value.
            sbExtra.append("Device info: type=").append(deviceInfo.playbackType)
                    .append(", minVol=").append(deviceInfo.minVolume)
                    .append(", maxVol=").append(deviceInfo.maxVolume).append("\n");
        }
        sbExtra.append("Analytics dropped frames: ").append(playbackDiagnostics.droppedFrames.get());
        diagnostics.f = sbExtra.toString();

        // Passing the player adds the player-loading line to the network text.
        diagnostics.j_2 = playbackDiagnostics.getNetworkInfo(context, locale, player);
        return diagnostics;
    }

    /**
     * Describes the active network's transports, link bandwidth and metered/validated flags,
     * followed by this instance's last bandwidth estimate. The player argument is optional and
     * only adds the loading flag.
     */
    public final String getNetworkInfo(Context context, Locale locale, final ExoPlayer player) {
        StringBuilder sb = new StringBuilder();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = cm.getActiveNetwork();
            // With no active network, caps stay null and the transports line shows N/A.
            NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
            sb.append("Active network: ").append(network != null).append("\n");
            sb.append("Transports: ");
            if (caps == null) {
                sb.append(context.getString(R.string.text_na_uppercase));
            } else {
                List<String> transports = new ArrayList<>();
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) transports.add("WIFI");
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) transports.add("ETHERNET");
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) transports.add("CELLULAR");
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) transports.add("BLUETOOTH");
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) transports.add("VPN");
                // UNKNOWN marks a network that has none of the five transports checked above.
                if (transports.isEmpty()) transports.add("UNKNOWN");
                sb.append(TextUtils.join(", ", transports));
            }
            if (caps != null) {
                int kbpsDown = caps.getLinkDownstreamBandwidthKbps();
                // The kbps value is widened to long before multiplying to get bits per second,
                // e.g. 25000 kbps becomes 25,000,000 and shows as 25.0 Mbps.
                if (kbpsDown > 0) sb.append("\n").append("Downlink: ").append(formatLongBitrate(context, locale, kbpsDown * 1000L));
                int kbpsUp = caps.getLinkUpstreamBandwidthKbps();
                if (kbpsUp > 0) sb.append("\n").append("Uplink: ").append(formatLongBitrate(context, locale, kbpsUp * 1000L));
                // Metered is derived as the absence of the NOT_METERED capability.
                sb.append("\n").append("Metered: ").append(!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
                sb.append("\n").append("Validated: ").append(caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            }
        } else {
            sb.append(context.getString(R.string.text_na_uppercase));
        }
        sb.append("\n").append("Last bandwidth estimate: ").append(formatLongBitrate(context, locale, bandwidthEstimate));
        if (player != null) sb.append("\n").append("Player loading: ").append(player.isLoading());
        return sb.toString();
    }

    /**
     * Caps a scroll area at half its own height, at least 200, and never above the first child's
     * height when that is known. Example: a view 900 high with content 300 gives max(450, 200) =
     * 450, then min(450, 300) = 300. An unmeasured view returns 200.
     */
    public static int calculateMaxHeight(final NestedScrollView sv) {
        int contentHeight = sv.getChildCount() > 0 ? sv.getChildAt(0).getHeight() : 0;
        int scrollViewHeight = sv.getHeight();
        if (scrollViewHeight <= 0) return 200;
        int calculatedMax = Math.max(scrollViewHeight / 2, 200);
        return contentHeight > 0 ? Math.min(calculatedMax, contentHeight) : calculatedMax;
    }

    /**
     * Unset and negative times become N/A; other values go through Media3's Util.getStringForTime
     * with a new Formatter for the given locale.
     */
    public static String formatTime(final Context context, final Locale locale, final long timeMs) {
        if (timeMs == C.TIME_UNSET || timeMs < 0) {
            return context.getString(R.string.text_na_uppercase);
        }
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(locale);
        return Util.getStringForTime(sb, formatter, timeMs);
    }

    /**
     * Values that are not positive become N/A; others are divided into megabits, e.g. 2,500,000
     * becomes 2.5 in the text_mbps_format pattern.
     */
    public static String formatBitrate(final Context context, final Locale locale, final int bitrate) {
        if (bitrate <= 0 || bitrate == Format.NO_VALUE) {
            return context.getString(R.string.text_na_uppercase);
        }
        return String.format(locale, context.getString(R.string.text_mbps_format), bitrate / 1000000.0);
    }

    /**
     * The long variant is used for bandwidth estimates and link speeds, which are held as long
     * values.
     */
    public static String formatLongBitrate(final Context context, final Locale locale, final long bitrate) {
        if (bitrate <= 0) {
            return context.getString(R.string.text_na_uppercase);
        }
        return String.format(locale, context.getString(R.string.text_mbps_format), bitrate / 1000000.0);
    }

    /**
     * Combines MIME type and codecs string, e.g. "video/avc (avc1.64001F)". It falls back to
     * whichever one is present, and to N/A when both are empty.
     */
    public static String getCodecDescription(final Context context, final Format format) {
        String sampleMime = format.sampleMimeType != null ? format.sampleMimeType : "";
        String codecs = format.codecs != null ? format.codecs : "";
        if (!TextUtils.isEmpty(codecs)) {
            return !TextUtils.isEmpty(sampleMime) ? sampleMime + " (" + codecs + ")" : codecs;
        }
        return TextUtils.isEmpty(sampleMime) ? context.getString(R.string.text_na_uppercase) : sampleMime;
    }

    /**
     * The encodings probed against AudioCapabilities for the capabilities line.
     */
    public static final int[] supportedEncodings = {
            C.ENCODING_PCM_16BIT, C.ENCODING_PCM_24BIT, C.ENCODING_PCM_32BIT,
            C.ENCODING_PCM_FLOAT, C.ENCODING_AC3, C.ENCODING_E_AC3,
            C.ENCODING_E_AC3_JOC, C.ENCODING_DTS, C.ENCODING_DTS_HD,
            C.ENCODING_DOLBY_TRUEHD, C.ENCODING_AC4
    };

    /**
     * Unrecognized encodings are rendered as "ENC(" plus the numeric value.
     */
    public static String getEncodingName(final int encoding) {
        switch (encoding) {
            case C.ENCODING_PCM_16BIT:   return "PCM 16-bit";
            case C.ENCODING_PCM_24BIT:   return "PCM 24-bit";
            case C.ENCODING_PCM_32BIT:   return "PCM 32-bit";
            case C.ENCODING_PCM_FLOAT:   return "PCM Float";
            case C.ENCODING_AC3:         return "AC-3";
            case C.ENCODING_E_AC3:       return "E-AC-3";
            case C.ENCODING_E_AC3_JOC:   return "Dolby Atmos (E-AC-3 JOC)";
            case C.ENCODING_DTS:         return "DTS";
            case C.ENCODING_DTS_HD:      return "DTS-HD";
            case C.ENCODING_DOLBY_TRUEHD:return "Dolby TrueHD";
            case C.ENCODING_AC4:         return "AC-4";
            default:                     return "ENC(" + encoding + ")";
        }
    }

    /**
     * Null and empty strings both become the localized N/A text.
     */
    public static String valueOrNotAvailable(Context context, String value) {
        return TextUtils.isEmpty(value) ? context.getString(R.string.text_na_uppercase) : value;
    }

    /**
     * Restores every collected value to the same initial value used in its declaration.
     */
    public final void reset() {
        droppedFrames.set(0);
        audioUnderruns.set(0);
        videoDecoderName = "unknown";
        videoInitTimeMs = -9223372036854775807L;
        audioDecoderName = "unknown";
        audioInitTimeMs = -9223372036854775807L;
        videoFormat = null;
        audioFormat = null;
        bandwidthEstimate = -2147483647L;
        audioSessionId = C.AUDIO_SESSION_ID_UNSET;
    }

    public final void releasePlayer(final ExoPlayer playerRef) {
        // A null argument falls back to the stored player. The stored field is cleared only when
        // the detached player is that same instance, so releasing another player leaves it in
        // place.
        ExoPlayer target = playerRef != null ? playerRef : player;
        if (target != null) {
            target.removeAnalyticsListener(analyticsListener);
            if (target == player) player = null;
        }
    }
}
