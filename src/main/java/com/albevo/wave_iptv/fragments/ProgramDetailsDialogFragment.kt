/*
 * Shows one EPG programme in a dialog, with its title, description, time range and channel logo,
 * plus a watch button whose visibility depends on where the dialog was opened and on the current
 * clock against the programme's start and end. newInstance packs the values into the argument
 * bundle, and onViewCreated reads them back under the same string keys, so a key renamed in one
 * place must be renamed in the other. onAttach takes the parent fragment as watchProgramListener
 * when it implements WatchProgramListener. The watch button's click handler receives every
 * argument plus a forceLive box that is set only for the grid view.
 */
package com.albevo.wave_iptv.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import app.util.IptvUtils

import com.bumptech.glide.Glide
import com.haxapps.waveiptv.R

import java.text.SimpleDateFormat
import java.util.Locale


import kotlin.jvm.internal.Ref

class ProgramDetailsDialogFragment : DialogFragment() {

    /**
     * Stays null when the dialog has no parent fragment implementing WatchProgramListener;
     * onAttach only logs that case.
     */
    var watchProgramListener: WatchProgramListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is WatchProgramListener) {
            this.watchProgramListener = parentFragment as WatchProgramListener
        } else {
            Log.e("ProgramDetailsDialog", "Parent fragment must implement WatchProgramListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.RoundedDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_program_details, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.tooltip_background)
            // The dialog takes 70% of the screen width, e.g. 1344 px on a 1920 px wide display,
            // and its height follows the content; onStart runs each time the fragment starts, so
            // the size is reapplied then.
            val width = (resources.displayMetrics.widthPixels * 0.7).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Assombrir légèrement l'arrière-plan pour mettre en évidence le dialogue
            setDimAmount(0.6f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // récupération
        val title = arguments?.getString("arg_title")
        val desc = arguments?.getString("arg_desc")
        // getLong already yields 0 for a missing key; the elvis only covers a null arguments
        // bundle, and a 0 in either time hides the time line below.
        val startTime = arguments?.getLong("arg_start_time") ?: 0L
        val endTime = arguments?.getLong("arg_end_time") ?: 0L
        val logoUrl = arguments?.getString("arg_channel_logo_url")
        val videoUrl = arguments?.getString("arg_video_url")
        val streamId = arguments?.getString("arg_stream_id")
        val channelName = arguments?.getString("arg_channel_name")
        val isLive = arguments?.getBoolean("arg_is_live") ?: false
        val hasTs = arguments?.getBoolean("arg_has_timeshift") ?: false
        val isPausable = arguments?.getBoolean("arg_is_pausable") ?: false
        // newInstance never writes this key, so dialogs built there fall back to EPG_LIST;
        // GRID_VIEW is used only when the bundle holds that value under this key.
        val mode = arguments?.getSerializable("arg_opened_from_mode") as? OpenedFromMode ?: OpenedFromMode.EPG_LIST

        // Récupère les vues
        val tvTitle = view.findViewById<TextView>(R.id.tvProgramDetailsTitle)
        val tvTime = view.findViewById<TextView>(R.id.tvProgramDetailsTime)
        val tvDesc = view.findViewById<TextView>(R.id.tvProgramDetailsDescription)
        val btnClose = view.findViewById<Button>(R.id.btnCloseDetailsDialog)
        val ivLogo = view.findViewById<ImageView>(R.id.ivProgramDetailsChannelLogo)
        val btnWatch = view.findViewById<Button>(R.id.btnWatchProgram)


        tvTitle.text = title
        tvTitle.isSelected = true // Keep title scrolling

        tvDesc.text = desc

        // Gère l'affichage de l'heure/date
        if (startTime > 0 && endTime > 0) {
            val timePattern = IptvUtils.timeFormatPattern(requireContext())
            // The start shows weekday, day and month names before the time, while the end shows
            // the time alone, both in the device locale and time zone, so the line reads as one
            // day's range.
            val programDateFormat = SimpleDateFormat("EEEE d MMMM, $timePattern", Locale.getDefault()).apply {
                timeZone = java.util.TimeZone.getDefault()
            }
            val programTimeFormat = SimpleDateFormat(timePattern, Locale.getDefault()).apply {
                timeZone = java.util.TimeZone.getDefault()
            }
            val startTimeFormatted = IptvUtils.formatDate(context, startTime, programDateFormat)
            val endTimeFormatted = IptvUtils.formatDate(context, endTime, programTimeFormat)
            tvTime.text = "$startTimeFormatted - $endTimeFormatted"
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }

        val now = System.currentTimeMillis()
        // Ces variables représentent l'état calculé par ce dialog (indépendamment des flags passés)
        val isProgramEffectivelyPast = now > endTime
        val isProgramFuture = now < startTime

        Log.d(
            "ProgramDetailsDialog",
            "Button Visibility Check:"
        )
        Log.d(
            "ProgramDetailsDialog",
            "  isProgramCurrentlyLive (from EpgFragment): $isLive"
        )
        Log.d(
            "ProgramDetailsDialog",
            "  channelHasTimeshift (from EpgFragment): $hasTs"
        )
        Log.d(
            "ProgramDetailsDialog",
            "  isProgramEffectivelyPast (calculated here): $isProgramEffectivelyPast (current: $now, end: $endTime)"
        )
        Log.d(
            "ProgramDetailsDialog",
            "  isProgramFuture (calculated here): $isProgramFuture (current: $now, start: $startTime)"
        )

        var showWatchButton = false
        // A mutable boolean box handed to WatchClickListener; its element is true only on the
        // GRID_VIEW path and keeps its false default otherwise.
        val forceLive = Ref.BooleanRef()

        // dialog ouvert depuis la grille
        if (mode == OpenedFromMode.GRID_VIEW) {
            // From the grid the button is shown whatever the times or flags say.
            showWatchButton = true
            forceLive.element = true
            Log.d(
                "ProgramDetailsDialog",
                "  Ouvert depuis GRID_VIEW -> Bouton visible, forceLive=true"
            )
        }
        // Ouvert depuis la liste d'EPG
        else  { // mode == OpenedFromMode.EPG_LIST
            // Order matters: being in the future beats the isLive flag, and isLive beats the clock
            // saying the programme has ended, so a programme passed as live stays watchable after
            // its end time.
            if (isProgramFuture) {
                showWatchButton = false
                Log.d(
                    "ProgramDetailsDialog",
                    "  EPG_LIST: Programme FUTUR -> Bouton cach\u00e9"
                )
            } else if (isLive) { // En cours
                showWatchButton = true
                Log.d(
                    "ProgramDetailsDialog",
                    "  EPG_LIST: Programme LIVE -> Bouton visible"
                )
            } else if (isProgramEffectivelyPast) {
                if (hasTs) { // Timeshift disponible
                    showWatchButton = true
                    Log.d(
                        "ProgramDetailsDialog",
                        "  EPG_LIST: Programme PASS\u00c9 avec Timeshift -> Bouton visible"
                    )
                } else {
                    showWatchButton = false // Passé et pas de timeshift
                    Log.d(
                        "ProgramDetailsDialog",
                        "  EPG_LIST: Programme PASS\u00c9 SANS Timeshift -> Bouton cach\u00e9"
                    )
                }
            } else {
                // Reached when now lies between start and end but isLive is false, e.g. start
                // 1000, end 2000, now 1500; now equal to start or end also lands here unless
                // isLive is set.
                showWatchButton = false
                Log.d(
                    "ProgramDetailsDialog",
                    "  EPG_LIST: Cas non couvert -> Bouton cach\u00e9"
                )
            }
        }

        if (showWatchButton ) {
            btnWatch.visibility = View.VISIBLE
            Log.d("ProgramDetailsDialog", "  Button final decision: VISIBLE")

            btnWatch.setOnClickListener(
                WatchClickListener(
                    this, title, desc, startTime, endTime, logoUrl, videoUrl,
                    streamId, channelName, forceLive, isLive, hasTs, isPausable
                )
            )

            // Force le passage du focus : haut/bas boucle sur le bouton lui-même
            btnClose.nextFocusLeftId = R.id.btnWatchProgram
            // Left from close and right from watch link the two buttons; these links are set only
            // while the watch button is visible.
            btnWatch.nextFocusRightId = R.id.btnCloseDetailsDialog
            btnWatch.nextFocusUpId = R.id.btnWatchProgram
            btnWatch.nextFocusDownId = R.id.btnWatchProgram

        } else {
            btnWatch.visibility = View.GONE
            Log.d("ProgramDetailsDialog", "  Button should be GONE (final decision)")
        }

        // Chargement du logo de la chaîne
        if (!logoUrl.isNullOrEmpty()) {
            // Glide.with(this) ties the request to this fragment's lifecycle; the placeholder
            // shows while loading and again if the load fails.
            Glide.with(this)
                .load(logoUrl)
                .placeholder(R.drawable.programguide_icon_placeholder)
                .error(R.drawable.programguide_icon_placeholder)
                .into(ivLogo)
            ivLogo.visibility = View.VISIBLE
        } else {
            ivLogo.visibility = View.GONE
        }

        btnClose.setOnClickListener { dismiss() }

        // Initial focus goes to the close button rather than the watch button, so an immediate
        // select press dismisses the dialog.
        btnClose.requestFocus()
    }

    companion object {
        /** The dialog for one programme, with the arguments onViewCreated reads (opened from the EPG list). */
        @JvmStatic
        fun newInstance(
            title: String?, desc: String?, startTime: Long, endTime: Long, channelName: String?,
            videoUrl: String?, streamId: String?, logoUrl: String?,
            isLive: Boolean, hasTimeshift: Boolean, isPausable: Boolean
        ): ProgramDetailsDialogFragment {
            val args = Bundle()
            args.putString("arg_title", title)
            args.putString("arg_desc", desc)
            args.putLong("arg_start_time", startTime)
            args.putLong("arg_end_time", endTime)
            args.putString("arg_channel_logo_url", logoUrl)
            args.putString("arg_video_url", videoUrl)
            args.putString("arg_stream_id", streamId)
            args.putString("arg_channel_name", channelName)
            args.putBoolean("arg_is_live", isLive)
            args.putBoolean("arg_has_timeshift", hasTimeshift)
            args.putBoolean("arg_is_pausable", isPausable)
            return ProgramDetailsDialogFragment().apply { arguments = args }
        }
    }
}
