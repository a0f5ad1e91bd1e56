/*
 * Holds one guide programme, with its times as text plus the layout numbers the guide uses, and
 * answers whether the programme is airing at a given instant. isValid checks the fields a row
 * needs and, as a side effect, fills a null title and description with empty strings.
 */
package com.albevo.wave_iptv;

import android.util.Log;

import app.util.IptvUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EPGEntity {

    public long id = 0;

    public String startTime;

    public String stopTime;

    public Long channelId;
    public String channelName;

    public String title = "";

    public String description = "";

    public boolean hasReminder = false;

    public int startHour = 0;

    public int durationMinutes = 0;
    /** Minutes from the guide's left edge to the programme's start, as the guide lays the row out. */
    public int offsetMinutes = 0;
    /** The "no guide data" row the guide shows for a channel without programmes. */
    public boolean placeholder = false;

    /**
     * Times use the XMLTV form "yyyyMMddHHmmss Z", so the offset written in each string fixes the
     * instant. The interval is half-open: a currentTime equal to stop is already outside, and any
     * null or unparsable time gives false.
     */
    public final boolean isCurrentProgram(long currentTime) {
        if (startTime == null || stopTime == null) return false;
        try {
            SimpleDateFormat xmltvFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            xmltvFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date start = xmltvFormat.parse(startTime);
            Date stop = xmltvFormat.parse(stopTime);
            return currentTime >= start.getTime() && currentTime < stop.getTime();
        } catch (ParseException e) {
            Log.e("EPGEntity", "Error parsing dates for isCurrentProgram: Start='" + startTime + "', Stop='" + stopTime + "'", e);
            return false;
        }
    }

    public final boolean isValid() {
        // Returns false without touching title or description when channelName or either time is
        // missing.
        if (channelName == null || startTime == null || stopTime == null)
            return false;
        // Ensure non-null for safer access later
        if (title == null) title = "";
        if (description == null) description = "";
        return true;
    }

    public final void setTitle(String title) { this.title = (title != null) ? title : ""; }
    public final void setChannelName(String channelName) {
        this.channelName = IptvUtils.normalize(channelName);
    }
}
