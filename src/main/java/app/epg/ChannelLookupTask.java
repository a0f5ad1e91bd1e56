/*
 * Resolves the channel entity for a live-TV switch and hands the result to the UI thread through
 * the activity's runOnUiThread. The lookup tries, in turn, the numeric channel id, then the
 * channel key, then an id parsed from the file name of the activity intent's "videoUrl" extra,
 * each bounded by timeStart and timeEnd. Whatever was found, possibly null, goes through
 * findCurrentProgram and into a DelayedActionRunnable that carries the stored titles and stream
 * URL. If the database cannot be opened, or the program step or the posting throws, an
 * ActivityLaunchTask of kind 18 is posted instead with only the two titles.
 */
package app.epg;

import app.background.DelayedActionRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ChannelLookupTask implements Runnable
{
    public final VideoPlayerActivity_TV activity;
    public final int channelId;
    public final long timeStart;
    public final long timeEnd;
    public final String channelKey;
    public final String programTitle;
    public final String channelTitle;
    public final String streamUrl;

    public ChannelLookupTask(VideoPlayerActivity_TV activity, int channelId, long timeStart, long timeEnd, String channelKey, String programTitle, String channelTitle, String streamUrl)
    {
        this.activity = activity;
        this.channelId = channelId;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.channelKey = channelKey;
        this.programTitle = programTitle;
        this.channelTitle = channelTitle;
        this.streamUrl = streamUrl;
    }

    @Override
    public final void run()
    {
        String programTitle = this.programTitle;
        String channelTitle = this.channelTitle;
        String streamUrl = this.streamUrl;
        int channelSwitchDelay = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
        final VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        // Breaking out of this block, or falling off its end, reaches the ActivityLaunchTask post
        // at the bottom; the success path returns before that.
        fallback:
        {
            AppDatabase database;
            try {
                database = AppDatabase.getInstance(videoPlayerActivity_TV);
            } catch (Exception e) {
                break fallback;
            }
            long timeStart = this.timeStart;
            long timeEnd = this.timeEnd;
            ChaineTVEntity chaineTVEntity = null;
            // A failing lookup skips the remaining ones; the channel is still shown
            lookup:
            {
                int channelId = this.channelId;
                // An id of -1 means no id was given, so that case goes straight to the key lookup.
                if (channelId != -1) {
                    try {
                        chaineTVEntity = database.getChaineTvDao().getChannelById(channelId, timeStart, timeEnd);
                    } catch (Exception e) {
                        break lookup;
                    }
                }
                String channelKey = this.channelKey;
                // The key is tried only when the id lookup found nothing or was skipped; a null
                // key skips this step too.
                if (chaineTVEntity == null && channelKey != null) {
                    try {
                        chaineTVEntity = database.getChaineTvDao().getChannelByKey(timeStart, timeEnd, channelKey);
                    } catch (Exception e) {
                        break lookup;
                    }
                }
                try {
                    if (chaineTVEntity == null) {
                        // A file name that is not a whole number, such as "news", makes parseInt
                        // throw NumberFormatException and leaves the entity null; any other
                        // failure in this step is swallowed by the outer catch.
                        String fileNameWithoutExtension = VideoPlayerActivity_TV.fileNameWithoutExtension(videoPlayerActivity_TV.getIntent().getStringExtra("videoUrl"));
                        if (fileNameWithoutExtension != null) {
                            try {
                                chaineTVEntity = database.getChaineTvDao().getChannelById(Integer.parseInt(fileNameWithoutExtension), timeStart, timeEnd);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            try {
                // chaineTVEntity can still be null here, so findCurrentProgram receives null when
                // every lookup came up empty.
                final EPGEntity currentProgram = videoPlayerActivity_TV.findCurrentProgram(chaineTVEntity);
                videoPlayerActivity_TV.runOnUiThread(new DelayedActionRunnable(videoPlayerActivity_TV, chaineTVEntity, programTitle, currentProgram, channelTitle, streamUrl));
                return;
            } catch (Exception ignored) {
            }
        }
        videoPlayerActivity_TV.runOnUiThread(new ActivityLaunchTask(18, videoPlayerActivity_TV, channelTitle, programTitle));
    }
}
