/*
 * Shows a QR code for a fresh session id and watches the Firebase Realtime Database child
 * m3uLinks/<id> for the entry made for it. onAttach takes the host as the QrConnectionListener and
 * builds the analytics helper, and onCreateView inflates the layout, hides the buttons and QR card
 * and opens the m3uLinks reference. generateQrCode must run after onCreateView: it makes a new id,
 * renders it into a bitmap, flips the activity's logo to the overlay, disables the load button and
 * calls startListening, which adds the value listener and a ten-minute timeout. deleteQrEntry and
 * stopListening undo that, and onDestroy runs both.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.util.TaggedHolder;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.haxapps.waveiptv.R;

import app.epg.SwitchRunnable;
import app.epg.FlipAnimationTask;
import app.epg.QrConnectionListener;

import app.intro.OnboardingAnalytics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.UUID;

/**
 * QR connection fragment: shows a QR code pointing to the companion web page
 * and listens on Firebase for the entry created for that code.
 */
public class QRConnectionFragment extends Fragment {

    private static final String TAG = "QRConnectionFragment";
    /**
     * Requested width and height, in pixels, of the encoded QR matrix.
     */
    private static final int QR_SIZE = 512;

    // Views
    public ImageView qrCodeOverlay;
    public TextView statusText;
    public TextView instructionsText;
    public Button generateButton;
    public Button refreshButton; // kept hidden
    public CardView qrCodeCard;
    /** The explanation card; M3ULoadingRunnable makes a QR code only while it is gone. */
    public CardView explanationCard;

    // Firebase
    public DatabaseReference m3uLinksRef;
    /**
     * Non-null while a listener is registered on m3uLinks/qrId; startListening and generateQrCode
     * check it before replacing the registration.
     */
    public TaggedHolder qrValueListener;
    /**
     * Key of the current session's database child; deleteQrEntry does not clear it, so a later
     * delete targets the same child again.
     */
    public String qrId;

    // Session Helper
    public OnboardingAnalytics sessionHelper;

    // Listener (implemented by the hosting Activity)
    public QrConnectionListener qrListener;

    /**
     * Bound to the main looper, so the timeout task runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending timeout task, or null when none is queued.
     */
    public SwitchRunnable timeoutRunnable;

    // ========== LIFECYCLE ==========

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves qrListener null, and the error
        // callback is then skipped.
        if (context instanceof QrConnectionListener) {
            qrListener = (QrConnectionListener) context;
        }

        sessionHelper = new OnboardingAnalytics(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_integrated, container, false);

        // Initialize views
        CardView mainCard = view.findViewById(R.id.qr_explanation_card);
        explanationCard = mainCard;
        qrCodeCard = view.findViewById(R.id.qr_code_card);
        CardView instructionsCard = view.findViewById(R.id.instructions_card);
        ImageView qrCodeImage = view.findViewById(R.id.qr_code_image);
        statusText = view.findViewById(R.id.qr_status_text);
        instructionsText = view.findViewById(R.id.instructions_text);

        generateButton = view.findViewById(R.id.btn_generate_qr);
        refreshButton = view.findViewById(R.id.btn_refresh_qr);

        // Buttons are not used
        if (generateButton != null) generateButton.setVisibility(View.GONE);
        if (refreshButton != null) refreshButton.setVisibility(View.GONE);

        // Find the existing overlay in the Activity
        if (getActivity() != null) {
            // The overlay is in the activity's layout, not this fragment's view, so it is looked
            // up through the activity and stays null without one.
            qrCodeOverlay = getActivity().findViewById(R.id.ivQRCodeOverlay);
        }

        // Set texts
        TextView explanationTitle = view.findViewById(R.id.explanation_title);
        TextView explanationText = view.findViewById(R.id.explanation_text);
        explanationTitle.setText(R.string.qr_explanation_title);
        explanationText.setText(R.string.qr_explanation_text);
        instructionsText.setText(R.string.qr_instructions_text);
        statusText.setText(R.string.qr_status_waiting);

        // QR card & refresh button hidden by default
        qrCodeCard.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);

        // The database instance is chosen by its URL; each session's entry lives under m3uLinks,
        // keyed by qrId.
        m3uLinksRef = FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("m3uLinks");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deleteQrEntry calls stopListening too; the second call finds both fields null and does
        // nothing.
        stopListening();
        deleteQrEntry();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so no callback reaches an activity that has been detached.
        qrListener = null;
    }

    // ========== FLIP HELPER ==========

    public static void flipViews(ImageView out, ImageView in) {
        // A large camera distance cuts the perspective stretch during rotationY; for example, a
        // density of 2 gives 16000.
        float dist = out.getResources().getDisplayMetrics().density * 8000;
        out.setCameraDistance(dist);
        in.setCameraDistance(dist);

        // Length in ms of the outgoing half of the turn; out goes from 0 to 90 degrees, then
        // FlipAnimationTask gets both views.
        int half = 300;

        // Make incoming visible at -90° (edge-on)
        in.setVisibility(View.VISIBLE);
        in.setAlpha(1f);
        in.setRotationY(-90f);

        // Outgoing: 0 → +90° (disappears edge-on)
        out.animate()
                .rotationY(90f)
                .setDuration(half)
                .withLayer()
                .withEndAction(new FlipAnimationTask(out, in, 1))
                .start();
    }

    // ========== QR GENERATION ==========

    /**
     * Generates the QR code, shows it and starts listening for the linked entry.
     */
    public final void generateQrCode() {
        if (sessionHelper != null) {
            sessionHelper.logConnectionSelected("qr");
        }

        // Show loading state
        if (statusText != null) {
            statusText.setText(R.string.qr_status_generating);
        }

        // Detach from and remove the previous code's entry while qrId still holds its id
        if (qrValueListener != null) {
            // Running this before qrId is overwritten matters: otherwise removeEventListener would
            // target the new child and the old listener would stay attached.
            deleteQrEntry();
        }

        // Generate unique ID
        qrId = "qr_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "");

        // Create URL
        String qrUrl = "https://qr-portal.example/?id=" + qrId;

        try {
            // Generate QR Code
            BitMatrix bitMatrix = new QRCodeWriter().encode(qrUrl, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, null);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 holds black and white at half the memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // One setPixel call per pixel, 262144 calls for a 512 by 512 matrix.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            // Flip from the app logo to the QR code
            if (qrCodeOverlay != null && getActivity() != null) {
                ImageView logo = getActivity().findViewById(R.id.ivAppLogo);
                qrCodeOverlay.setImageBitmap(bitmap);
                qrCodeOverlay.setVisibility(View.VISIBLE);
                // The overlay is hidden with alpha 0 while the logo turns away, and
                // FlipAnimationTask receives both views when that turn ends.
                qrCodeOverlay.setAlpha(0f);
                if (logo != null) {
                    float dist = logo.getResources().getDisplayMetrics().density * 8000;
                    logo.setCameraDistance(dist);
                    qrCodeOverlay.setCameraDistance(dist);
                    logo.animate()
                            .rotationY(90f)
                            .setDuration(300)
                            .withLayer()
                            .withEndAction(new FlipAnimationTask(logo, qrCodeOverlay, 0))
                            .start();
                } else {
                    // With no logo, the overlay spins alone from -180 to 0 degrees over 600 ms,
                    // twice the half-turn used with a logo.
                    float dist = qrCodeOverlay.getResources().getDisplayMetrics().density * 8000;
                    qrCodeOverlay.setCameraDistance(dist);
                    qrCodeOverlay.setRotationY(-180f);
                    qrCodeOverlay.setAlpha(1f);
                    qrCodeOverlay.animate().rotationY(0f).setDuration(600).withLayer()
                            .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator())
                            .start();
                }
            }

            // Disable LOAD button + jump to the first tab
            if (getActivity() != null) {
                // LOAD is disabled and half transparent while a QR session is active; the error
                // path restores it.
                Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.setEnabled(false);
                    btnLoad.setAlpha(0.5f);
                }
                TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
                if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                    tabLayout.getTabAt(0).select();
                    // The first child of the TabLayout is taken as the strip that holds the tab
                    // views, and its first tab view gets focus.
                    android.view.ViewGroup tabStrip = (android.view.ViewGroup) tabLayout.getChildAt(0);
                    if (tabStrip != null && tabStrip.getChildCount() > 0)
                        tabStrip.getChildAt(0).requestFocus();
                }
            }

            if (statusText != null) {
                statusText.setText(R.string.qr_status_ready);
            }

            // Start listening
            startListening();

            if (sessionHelper != null) {
                sessionHelper.logQrCodeGenerated(true);
            }

            Log.d(TAG, "QR Code generated successfully with ID: " + qrId);

        } catch (WriterException e) {
            Log.e(TAG, "Error generating QR Code", e);
            if (statusText != null) {
                statusText.setText(R.string.qr_status_error);
            }
            // Re-enable LOAD button
            if (getActivity() != null) {
                Button btnLoad = getActivity().findViewById(R.id.btnLoad);
                if (btnLoad != null) {
                    btnLoad.setEnabled(true);
                    btnLoad.setAlpha(1f);
                }
            }

            // The host must be an M3ULoadingActivity; another QrConnectionListener would throw a
            // ClassCastException here.
            if (qrListener != null) {
                ((M3ULoadingActivity) qrListener).onQrError("QR Code generation failed");
            }
        }
    }

    public final void startListening() {
        if (qrValueListener != null) {
            stopListening();
        }

        // m3uLinksRef and qrId must already be set; this runs only after onCreateView and after
        // generateQrCode has made an id.
        qrValueListener = new TaggedHolder(this, 14);
        m3uLinksRef.child(qrId).addValueEventListener(qrValueListener);

        // Timeout (10 minutes)
        timeoutRunnable = new SwitchRunnable(this, 10);
        // 600000 ms is 10 × 60 × 1000, ten minutes; stopListening removes it before it fires.
        mainHandler.postDelayed(timeoutRunnable, 600000);
    }

    public final void deleteQrEntry() {
        // removeValue runs asynchronously, and its result is only logged; stopListening runs
        // without waiting for it.
        if (qrId != null) {
            m3uLinksRef.child(qrId).removeValue()
                    .addOnSuccessListener(aVoid -> Log.d(TAG, "QR Entry deleted"))
                    .addOnFailureListener(e -> Log.w(TAG, "Failed to delete QR Entry", e));
        }
        stopListening();
    }

    public final void stopListening() {
        // The listener is removed only when qrId is known, because the child path is needed to
        // unregister it.
        if (qrValueListener != null && qrId != null) {
            m3uLinksRef.child(qrId).removeEventListener(qrValueListener);
            qrValueListener = null;
        }

        if (timeoutRunnable != null) {
            // Removing the callback keeps a stopped session's timeout from firing later.
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }
}
