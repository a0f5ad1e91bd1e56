package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

import app.util.IptvUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Each holder owns its formatter and buffer. SimpleDateFormat is not thread-safe, and reusing them
 * avoids allocating per bind.
 */
public final class ChannelProgramViewHolder extends RecyclerView.ViewHolder {
    public ImageView channelLogo;
    public TextView channelName;
    public final TextView programTitle;
    public final TextView programTime;
    public final ProgressBar progressBar;
    /** The guide list's row (EpgAdapter mode 0): the channel's programmes, side by side. */
    public RecyclerView programList;

    // Formateur et buffer réutilisés par ce ViewHolder
    public final SimpleDateFormat timeFormat;
    public final StringBuilder timeBuilder;

    public ChannelProgramViewHolder(View itemView) {
        super(itemView);
        channelLogo = itemView.findViewById(R.id.channelLogo);
        channelName = itemView.findViewById(R.id.channelName);
        programTitle = itemView.findViewById(R.id.programTitle);
        programTime = itemView.findViewById(R.id.programTime);
        progressBar = itemView.findViewById(R.id.programProgress);

        // Initialise le formateur une seule fois par ViewHolder.
        timeFormat = new SimpleDateFormat(IptvUtils.getTimeFormatPattern(itemView.getContext()), Locale.getDefault());
        timeBuilder = new StringBuilder(16);
    }
}
