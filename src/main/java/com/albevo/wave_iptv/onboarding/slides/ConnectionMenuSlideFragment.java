/*
 * Builds an onboarding slide that offers connection methods and, when its view is created, shows a
 * QR code whose pairing id names a node in a Firebase Realtime Database. onCreateView calls
 * bindViews, which finds the views, starts a PortalLoader fetch, initialises Firebase, creates or
 * reuses uniqueId, draws the QR bitmap and calls startListening. setupCardListeners then wires the
 * method cards. The Firebase listener, its attached flag and a 15-minute timeout runnable are
 * shared state: startListening attaches and arms them, stopListening tears them down, and
 * onDestroy also deletes the node under uniqueId. Portal names fill a spinner once
 * PortalCallbackImpl receives them, and the chosen portal's name and URL are kept in fields.
 */
package com.albevo.wave_iptv.onboarding.slides;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentBackCallback;

import app.epg.QrCodeListener;
import app.epg.KeyNavigationListener;
import app.epg.ViewActionRunnable3;
import app.intro.OnboardingAnalytics;
import app.onboarding.ConnectionMenuClickListener;
import app.onboarding.ConnectionMenuFocusListener;
import app.onboarding.ConnectionMenuKeyListener;
import app.onboarding.ConnectionMenuVisibilityRunnable;
import app.util.DismissClickListener;
import app.util.UrlValidationUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.Portal;
import com.albevo.wave_iptv.PortalCallback;
import com.albevo.wave_iptv.PortalLoader;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;



import java.util.List;


/**
 * Fields are public, and the helper listeners and runnables below are each constructed with this
 * fragment plus an integer code.
 */
public class ConnectionMenuSlideFragment extends Fragment {

    // UI references
    public CardView qrMethodCard;
    /**
     * The only method card left visible, because bindViews sets the QR and URL cards to GONE.
     */
    public CardView idMethodCard;
    public CardView urlMethodCard;
    /**
     * Content container that showQrCodeView fades in and that showUrlInput and showXtreamInput
     * hide.
     */
    public LinearLayout qrCodeView;
    public TextView qrStatusText;
    public ImageView qrCodeImage;
    public LinearLayout urlInputView;
    public LinearLayout xtreamInputView;

    // Input fields
    public TextInputEditText urlInput;
    public TextInputEditText urlEpgInput;
    /**
     * bindViews sets this to null, so every null-guarded use of it is skipped.
     */
    public TextInputEditText secondaryInput;
    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public TextInputEditText xtreamEpgInput;
    public TextInputLayout passwordInputLayout;
    /**
     * The end icon inside the password layout, made focusable so D-pad users can reach it; null
     * when the layout has no such child.
     */
    public View endIconView;

    // Buttons
    public Button urlLoadButton;
    public Button xtreamLoadButton;

    /**
     * Stays hidden while mServerSpinnerLoading shows, until PortalCallbackImpl reports success or
     * error.
     */
    public Spinner mServerSpinner;
    public ProgressBar mServerSpinnerLoading;

    public PortalLoader mPortalLoader;
    /**
     * Set from the first portal when the list loads and then from each spinner selection; null
     * until portals arrive.
     */
    public String mSelectedPortalUrl;
    public String mSelectedPortalName;

    // Analytics manager for tracking events
    public OnboardingAnalytics analyticsManager;

    // Handler for UI updates
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Reference to the parent activity
    public AppIntroActivity activity;

    // QR Firebase
    public DatabaseReference databaseRef;
    /**
     * Pairing key under the m3uLinks node, generated once by push().getKey() and then reused, so a
     * regenerated QR code points at the same node.
     */
    public String uniqueId;
    /**
     * Created lazily in startListening and set to null by stopListening, so the next start builds
     * a new listener object.
     */
    public QrCodeListener valueListener;
    /**
     * True only while valueListener is registered on the uniqueId child; it is checked before each
     * add so the same listener is not registered twice.
     */
    public boolean listenerAttached = false;
    /**
     * Pending 15-minute timeout on mainHandler, or null after stopListening cancels it.
     */
    public ConnectionMenuVisibilityRunnable timeoutTask;

    // QR mode
    public int qrMode = 1;


    /**
     * Creates the analytics helper and stores the application context in a static field of
     * UrlValidationUtils; getContext() is non-null here because onCreate runs after the fragment
     * is attached.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize analytics manager
        analyticsManager = new OnboardingAnalytics(getContext());
        Context context = getContext();
        UrlValidationUtils.appContext = context.getApplicationContext();
    }

    /**
     * Inflates the layout and runs bindViews, which also starts QR generation, then wires the card
     * listeners, which need the cards already bound. Any exception is logged and rethrown, so a
     * broken layout still fails view creation.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("ConnectionMenuSlideFragment", "onCreateView called - starting fragment creation");
        try {
            View view = inflater.inflate(R.layout.fragment_connection_menu_slide, container, false);
            Log.d("ConnectionMenuSlideFragment", "Layout inflated successfully");

            bindViews(view);
            Log.d("ConnectionMenuSlideFragment", "Views setup completed");

            setupCardListeners();
            Log.d("ConnectionMenuSlideFragment", "Click listeners setup completed");

            return view;
        } catch (Exception e) {
            Log.e("ConnectionMenuSlideFragment", "Error creating fragment view", e);
            throw e;
        }
    }

    /**
     * Registers the back handler against the view lifecycle owner, so the dispatcher drops it when
     * the view is destroyed. It also puts the title and subtitle at the same 30-pixel offset that
     * bindViews animates them from.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gestion du bouton retour
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
            new FragmentBackCallback(this));

        // Initial states for animations
        TextView title = view.findViewById(R.id.connection_menu_title);
        TextView subtitle = view.findViewById(R.id.connection_menu_subtitle);

        if (title != null) {
            title.setTranslationY(30f);
        }
        if (subtitle != null) {
            subtitle.setTranslationY(30f);
        }
    }

    /**
     * Check if device has an active network connection before Firebase operations.
     */
    public final boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) requireContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true; // assume available if manager unreachable
            // Both a null active network and one that is not connected give false.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            Log.e("ConnectionMenuSlideFragment", "Error checking network availability", e);
            return true; // assume available to avoid blocking on check failure
        }
    }

    /**
     * Reattach the QR code listener for the existing uniqueId.
     * Does nothing if no uniqueId is available.
     */
    public final void reactivateQrListener() {
        // Order matters here: status and image are reset first, then the old node is deleted
        // asynchronously, then the listener is detached and startListening re-attaches it and
        // restarts the timeout.
        Log.d("ConnectionMenuSlideFragment", "========== REACTIVATE QR CODE LISTENER ==========");

        // Check if we have an existing uniqueId
        if (uniqueId == null) {
            Log.w("ConnectionMenuSlideFragment", "No uniqueId available, cannot reactivate listener");
            return;
        }

        Log.d("ConnectionMenuSlideFragment", "Reactivating listener for existing uniqueId: " + uniqueId);

        // Reset QR mode
        qrMode = 0;
        if (qrStatusText != null) {
            qrStatusText.setText(R.string.qr_status_ready);
        }

        // Make sure QR code is visible
        if (qrCodeImage != null) {
            qrCodeImage.setVisibility(View.VISIBLE);
        }

        // Reset any error states on input fields
        resetInputErrors();

        // Clean up old Firebase data (if any)
        if (databaseRef != null && uniqueId != null) {
            // Deletes any payload left at this id. Completion is only logged, and the listener
            // below is attached without waiting for it.
            databaseRef.child(uniqueId).removeValue()
                    .addOnSuccessListener(aVoid -> {
                        Log.d("ConnectionMenuSlideFragment", "Old Firebase data cleaned successfully");
                    })
                    .addOnFailureListener(e -> {
                        Log.w("ConnectionMenuSlideFragment", "Error cleaning Firebase data: " + e.getMessage());
                    });
        }

        // Reattach the Firebase listener
        if (databaseRef != null) {
            try {
                // Detach existing listener first to avoid duplicates
                if (listenerAttached && valueListener != null) {
                    databaseRef.child(uniqueId).removeEventListener(valueListener);
                    listenerAttached = false;
                }

                // Reattach listener
                startListening();
                Log.d("ConnectionMenuSlideFragment", "Listener reactivated successfully on uniqueId: " + uniqueId);
            } catch (Exception e) {
                Log.e("ConnectionMenuSlideFragment", "Error reactivating Firebase listener", e);
            }
        }
    }

    /**
     * Reset error states on all input fields
     */
    public final void resetInputErrors() {
        Log.d("ConnectionMenuSlideFragment", "Resetting error states for input fields");
        // Clears the TextInputLayout error of each bound field; an exception is caught and logged,
        // so a reset never interrupts reactivation.
        try {
            // Reset errors on all input fields
            if (secondaryInput != null) {
                clearInputError(secondaryInput);
            }
            if (usernameInput != null) {
                clearInputError(usernameInput);
            }
            if (passwordInput != null) {
                clearInputError(passwordInput);
            }
            if (urlInput != null) {
                clearInputError(urlInput);
            }
            if (urlEpgInput != null) {
                clearInputError(urlEpgInput);
            }
            if (xtreamEpgInput != null) {
                clearInputError(xtreamEpgInput);
            }
            Log.d("ConnectionMenuSlideFragment", "Error states reset successfully");
        } catch (Exception e) {
            Log.e("ConnectionMenuSlideFragment", "Error resetting field error states", e);
        }
    }

    /**
     * Setup all views, animations, and focus listeners
     */

    public final void bindViews(View view) {
        // Runs from onCreateView and does most of the setup in order: finds views, hides the QR
        // and URL cards, starts the portal fetch, labels the cards, initialises Firebase, installs
        // click and key listeners, selects the QR content, generates the QR code and starts the
        // entry animations. Later steps dereference views found earlier without null checks, so
        // every required id must exist in the layout.
        Log.d("ConnectionMenuSlideFragment", "setupViews started");

        // Main layout elements
        TextView title = view.findViewById(R.id.connection_menu_title);
        TextView subtitle = view.findViewById(R.id.connection_menu_subtitle);
        Log.d("ConnectionMenuSlideFragment", "Title and subtitle found");

        // Cards
        qrMethodCard = view.findViewById(R.id.qr_method_card);
        idMethodCard = view.findViewById(R.id.id_method_card);
        urlMethodCard = view.findViewById(R.id.url_method_card);
        // Hide QR and URL method cards
        qrMethodCard.setVisibility(View.GONE);
        urlMethodCard.setVisibility(View.GONE);
        Log.d("ConnectionMenuSlideFragment", "Cards found");

        // Method views
        qrCodeImage = view.findViewById(R.id.qr_code_image);
        TextView qrInstructions = view.findViewById(R.id.qr_instructions);
        qrStatusText = view.findViewById(R.id.qr_status_text);
        Log.d("ConnectionMenuSlideFragment", "QR elements found");

        // Content views
        qrCodeView = view.findViewById(R.id.qr_code_view);
        urlInputView = view.findViewById(R.id.url_input_view);
        xtreamInputView = view.findViewById(R.id.xtream_input_view);
        Log.d("ConnectionMenuSlideFragment", "Container views found");

        // Input fields
        urlInput = view.findViewById(R.id.url_input);
        mServerSpinner = view.findViewById(R.id.server_input);
        // The progress indicator shows and the spinner is hidden until the loader calls back.
        mServerSpinnerLoading = view.findViewById(R.id.server_url_edittext);
        mServerSpinnerLoading.setVisibility(View.VISIBLE);
        mServerSpinner.setVisibility(View.GONE);
        mPortalLoader = new PortalLoader(new PortalCallbackImpl());
        // Results arrive later through PortalCallbackImpl, which updates the spinner only while
        // the fragment has a context.
        mPortalLoader.fetchPortals();
        urlEpgInput = view.findViewById(R.id.url_epg_input);
        secondaryInput = null;
        usernameInput = view.findViewById(R.id.username_input);
        passwordInput = view.findViewById(R.id.password_input);
        xtreamEpgInput = view.findViewById(R.id.xtream_epg_input);
        passwordInputLayout = view.findViewById(R.id.password_input_layout);
        Log.d("ConnectionMenuSlideFragment", "Input fields found");

        // Buttons
        urlLoadButton = view.findViewById(R.id.url_load_button);
        xtreamLoadButton = view.findViewById(R.id.xtream_load_button);
        Log.d("ConnectionMenuSlideFragment", "Load buttons found");

        title.setText(R.string.onboarding_connection_menu_title);
        subtitle.setText(R.string.onboarding_connection_menu_subtitle);

        // QR Method Card
        TextView qrTitle = qrMethodCard.findViewById(R.id.method_title);
        TextView qrDesc = qrMethodCard.findViewById(R.id.method_description);
        TextView qrRecommended = qrMethodCard.findViewById(R.id.method_recommended);
        qrTitle.setText(R.string.onboarding_qr_method_title);
        qrDesc.setText(R.string.onboarding_qr_method_desc);
        qrRecommended.setVisibility(View.GONE);

        // ID Method Card
        TextView idTitle = idMethodCard.findViewById(R.id.id_method_title);
        TextView idDesc = idMethodCard.findViewById(R.id.id_method_description);
        TextView idRecommended = idMethodCard.findViewById(R.id.id_method_recommended);
        idTitle.setText(R.string.onboarding_id_method_title);
        idDesc.setText(R.string.onboarding_id_method_desc);
        idRecommended.setVisibility(View.GONE);

        // URL Method Card
        TextView urlTitle = urlMethodCard.findViewById(R.id.url_method_title);
        TextView urlDesc = urlMethodCard.findViewById(R.id.url_method_description);
        TextView urlRecommended = urlMethodCard.findViewById(R.id.url_method_recommended);
        urlTitle.setText(R.string.onboarding_url_method_title);
        urlDesc.setText(R.string.onboarding_url_method_desc);
        urlRecommended.setVisibility(View.GONE);

        // Initialize Firebase
        initFirebase();

        // Set up load button click listeners
        urlLoadButton.setOnClickListener(new ConnectionMenuClickListener(this, 3));
        xtreamLoadButton.setOnClickListener(new ConnectionMenuClickListener(this, 4));

        // Set up password end icon focus and key handling
        if (passwordInputLayout != null) {
            endIconView = passwordInputLayout.findViewById(R.id.text_input_end_icon);
            if (endIconView != null) {
                endIconView.setFocusable(true);
                endIconView.setFocusableInTouchMode(true);
                endIconView.setOnKeyListener(new ConnectionMenuKeyListener(this, 9));
            }
        }

        // Make cards and buttons focusable via D-pad
        qrMethodCard.setFocusable(true);
        qrMethodCard.setFocusableInTouchMode(true);
        idMethodCard.setFocusable(true);
        idMethodCard.setFocusableInTouchMode(true);
        urlMethodCard.setFocusable(true);
        urlMethodCard.setFocusableInTouchMode(true);

        // Set key listeners for D-pad navigation
        idMethodCard.setOnKeyListener(new ConnectionMenuKeyListener(this, 0));
        urlMethodCard.setOnKeyListener(new ConnectionMenuKeyListener(this, 2));
        xtreamLoadButton.setOnKeyListener(new KeyNavigationListener(3));
        urlLoadButton.setOnKeyListener(new ConnectionMenuKeyListener(this, 1));

        if (secondaryInput != null) {
            secondaryInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 3));
        }
        if (usernameInput != null) {
            usernameInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 4));
        }
        if (passwordInput != null) {
            passwordInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 5));
        }
        if (xtreamEpgInput != null) {
            xtreamEpgInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 6));
        }
        if (urlInput != null) {
            urlInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 7));
        }
        if (urlEpgInput != null) {
            urlEpgInput.setOnKeyListener(new ConnectionMenuKeyListener(this, 8));
        }

        // Set initial focus to ID card and select the QR method
        idMethodCard.requestFocus();
        selectQrMethod();

        // Generate and display QR code
        Log.d("ConnectionMenuSlideFragment", "========== GENERATE QR CODE METHOD CALLED ==========");
        qrMode = 1;

        // Track QR code generation
        if (analyticsManager != null) {
            analyticsManager.logConnectionSelected("qr");
        }

        if(qrStatusText!=null) {
            qrStatusText.setText(R.string.qr_status_generating);
        }

        // Stays true unless databaseRef is still null after the retry. In that case the image is
        // cleared and hidden, a toast is shown when activity is set and the fragment is added, and
        // no QR code is produced.
        boolean connectionValid = true;
        if (databaseRef == null) {
            initFirebase();
            if (databaseRef == null) {
                Log.w("ConnectionMenuSlideFragment", "[QR CODE] Firebase database reference unavailable; aborting generation");
                connectionValid = false;
                if (qrStatusText != null) {
                    qrStatusText.setText(R.string.qr_status_error);
                }
                if (qrCodeImage != null) {
                    qrCodeImage.setImageDrawable(null);
                    qrCodeImage.setVisibility(View.INVISIBLE);
                }

                // Track QR code generation failure
                if (analyticsManager != null) {
                    analyticsManager.logQrCodeGenerated(true);
                }

                if (activity != null && isAdded()) {
                    String errorMsg = getString(R.string.toast_erreur_de_connexion_a_la_base_de_donnees, getString(R.string.qr_status_error));
                    activity.showToast(errorMsg);
                }
            }
        }

        if (connectionValid) {
            // Generate uniqueId only if we don't have one yet
            if (uniqueId == null) {
                if (uniqueId != null && valueListener != null) {
                    databaseRef.child(uniqueId).removeEventListener(valueListener);
                }
                // push().getKey() generates a new unique child key locally and writes nothing to
                // the database.
                uniqueId = databaseRef.push().getKey();
            }
            // The pairing page address carries uniqueId as its id query parameter, and this string
            // is what the QR code encodes.
            String pageUrl = "https://pairing.example/?id="+uniqueId;
            try {

                // Encodes into a 600 × 600 matrix with default hints; a WriterException skips the
                // bitmap and sets the error status.
                BitMatrix bm = new QRCodeWriter().encode(pageUrl, BarcodeFormat.QR_CODE, 600, 600, null);
                int bw = bm.getWidth();
                int bh = bm.getHeight();
                // Copies the matrix pixel by pixel: set modules become opaque black and unset ones
                // opaque white. For 600 × 600 that is 360,000 setPixel calls.
                Bitmap bmpQr = Bitmap.createBitmap(bw, bh, Bitmap.Config.RGB_565);
                for (int x = 0; x < bw; x++) {
                    for (int y = 0; y < bh; y++) {
                        bmpQr.setPixel(x, y, bm.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                    }
                }
                if (qrCodeImage != null) {
                    qrCodeImage.setImageBitmap(bmpQr);
                    qrCodeImage.setVisibility(1);
                }
                if (qrStatusText != null) {
                    qrStatusText.setText(R.string.qr_status_ready);
                }

                // Start listening for data from the app
                if (uniqueId != null) {
                    startListening();
                }

                // Track successful QR code generation
                if (analyticsManager != null) {
                    analyticsManager.logQrCodeGenerated(true);
                }
            } catch (WriterException e) {
                Log.e("ConnectionMenuSlideFragment", "Error generating QR Code", e);
                if (qrStatusText != null) {
                    qrStatusText.setText(R.string.qr_status_error);
                }
            }
        }

        // Get references to cards for animations
        final CardView qrCard = qrMethodCard;
        final CardView idCard = idMethodCard;
        final CardView urlCard = urlMethodCard;

        // Animate content in sequence
        title.setAlpha(0f);
        title.setTranslationY(30f);
        title.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(200).start();

        subtitle.setAlpha(0f);
        subtitle.setTranslationY(30f);
        subtitle.animate().alpha(1f).translationY(0f).setDuration(400).setStartDelay(400).start();

        // Animate cards
        animateCardIn(qrCard, 600);
        animateCardIn(idCard, 800);
        animateCardIn(urlCard, 1000);
    }

    /**
     * Animate a card entry with scale and fade effect
     */
    public static void animateCardIn(CardView card, long delay) {
        card.setAlpha(0f);
        card.setTranslationY(50f);
        card.setScaleX(0.9f);
        card.setScaleY(0.9f);
        card.animate()
            .alpha(1f)
            .translationY(0f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(500)
            .setStartDelay(delay)
            .start();
    }

    /**
     * Setup click listeners for the three method cards
     */
    public final void setupCardListeners() {
        // Focus change listeners for D-pad navigation
        qrMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 0));
        // Focus and click listeners share codes 0, 1 and 2 for the QR, ID and URL cards. This must
        // run after bindViews has assigned the cards, or these calls hit null.
        idMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 1));
        urlMethodCard.setOnFocusChangeListener(new ConnectionMenuFocusListener(this, 2));

        // Click listeners for card selection
        qrMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 0));
        idMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 1));
        urlMethodCard.setOnClickListener(new ConnectionMenuClickListener(this, 2));
    }

    /**
     * Select the QR method card and show its content
     */
    public final void selectQrMethod() {
        // First hide ALL active views immediately (without animation)
        urlInputView.setVisibility(View.GONE);
        // Both input views are set GONE here, so the visibility checks below find neither of them
        // visible and the else branch shows the QR view at once.
        xtreamInputView.setVisibility(View.GONE);

        // Also hide any view that's currently visible (with animation for smooth transition)
        if (urlInputView.getVisibility() == View.VISIBLE) {
            urlInputView.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(new ConnectionMenuVisibilityRunnable(this, 3))
                    .start();
        } else if (xtreamInputView.getVisibility() == View.VISIBLE) {
            xtreamInputView.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(new ConnectionMenuVisibilityRunnable(this, 4))
                    .start();
        } else {
            // No view is currently visible, show QR immediately
            showQrCodeView();
        }

        // Visual feedback - selected card
        styleMethodCard(qrMethodCard, false, true);    // Selected
        // The QR card above gets the selected style, and the ID and URL cards get the unselected
        // one even though the ID card holds focus.
        styleMethodCard(idMethodCard, false, false);
        styleMethodCard(urlMethodCard, false, false);
    }

    /**
     * Show the QR code view with animation
     */
    public final void showQrCodeView() {
        // Makes the container visible at alpha 0 and fades it to 1 over 300 ms; callers hide the
        // other content views first.
        qrCodeView.setVisibility(View.VISIBLE);
        qrCodeView.setAlpha(0f);
        qrCodeView.animate().alpha(1f).setDuration(300).start();
    }


    /**
     * Select the URL method card and show its content
     */
    public final void showUrlInput() {
        // qrCodeView becomes GONE at once, then its 200 ms alpha fade runs and the end action with
        // code 2 receives this fragment; this method shows no URL content itself.
        qrCodeView.setVisibility(View.GONE);
        xtreamInputView.setVisibility(View.GONE);

        // Animate the transition
        qrCodeView.animate().alpha(0f).setDuration(200).withEndAction(new ConnectionMenuVisibilityRunnable(this, 2)).start();

        // Visual feedback
        styleMethodCard(qrMethodCard, false, false);
        styleMethodCard(idMethodCard, false, false);
        styleMethodCard(urlMethodCard, false, true);    // Selected
    }

    /**
     * Select the ID method card and show the Xtream Code input
     */
    public final void showXtreamInput() {
        // Same pattern as showUrlInput, but the fade's end action uses code 1 and the ID card is
        // styled as selected.
        qrCodeView.setVisibility(View.GONE);
        urlInputView.setVisibility(View.GONE);

        // Animate the transition
        qrCodeView.animate().alpha(0f).setDuration(200).withEndAction(new ConnectionMenuVisibilityRunnable(this, 1)).start();

        // Visual feedback
        styleMethodCard(qrMethodCard, false, false);
        styleMethodCard(idMethodCard, false, true);    // Selected
        styleMethodCard(urlMethodCard, false, false);
    }

    /**
     * isFull takes precedence over isSelected. A full card gets the focus drawable, 16 dp
     * elevation and is marked unselected and focusable. A selected card gets the accent colour,
     * alpha 0.4 and 8 dp. Any other card gets the disabled colour, full alpha and 4 dp. All three
     * branches set a 12 dp radius and scale 1.
     */
    public final void styleMethodCard(CardView card, boolean isFull, boolean isSelected) {
        if (isFull) {
            // Card in full state (mise en évidence)
            card.setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
            card.setBackgroundResource(R.drawable.card_focus_background);
            card.setAlpha(1.0f);
            card.setCardElevation(dpToPx(16));
            card.setRadius(dpToPx(12));
            card.setScaleX(1.0f);
            card.setScaleY(1.0f);
            card.setSelected(false);
            card.setFocusable(true);
        } else if (isSelected) {
            // Card sélectionnée
            card.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
            card.setBackground(null);
            card.setAlpha(0.4f);
            card.setCardElevation(dpToPx(8));
            card.setRadius(dpToPx(12));
            card.setScaleX(1.0f);
            card.setScaleY(1.0f);
            card.setSelected(true);
        } else {
            // Card non sélectionnée
            card.setCardBackgroundColor(getResources().getColor(R.color.text_disabled));
            card.setBackground(null);
            card.setAlpha(1.0f);
            card.setCardElevation(dpToPx(4));
            card.setRadius(dpToPx(12));
            card.setScaleX(1.0f);
            card.setScaleY(1.0f);
            card.setSelected(false);
        }
    }

    /**
     * Multiplies by the display density; at density 2.0, 12 dp becomes 24.0 px.
     */
    public final float dpToPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Handle ACTION_DOWN and ACTION_UP for a key event
     * @return true if the event was consumed
     */
    public static boolean handleKeyDismiss(View view, KeyEvent event) {
        // Consumes both halves of a key press so no other handler sees it, and hides the keyboard
        // only on release; any other action returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            hideKeyboard(view);
            return true;
        }
        return false;
    }

    /**
     * Clear the error on a TextInputEditText layout.
     */
    public static void clearInputError(TextInputEditText editText) {
        // Looks two parents up because the Material edit text sits inside an inner frame of its
        // TextInputLayout; if the grandparent is anything else, nothing changes.
        if (editText != null && editText.getParent() != null && editText.getParent().getParent() != null) {
            ViewGroup grandParent = (ViewGroup) editText.getParent().getParent();
            if (grandParent instanceof TextInputLayout) {
                TextInputLayout til = (TextInputLayout) grandParent;
                til.setError(null);
                til.setErrorEnabled(false);
            }
        }
    }

    public static void showInputError(TextInputEditText editText, String message) {
        // Uses the same two-level lookup as clearInputError, then sets the message and turns error
        // display on so it appears under the field.
        if (editText != null && editText.getParent() != null && editText.getParent().getParent() != null) {
            ViewGroup grandParent = (ViewGroup) editText.getParent().getParent();
            if (grandParent instanceof TextInputLayout) {
                TextInputLayout til = (TextInputLayout) grandParent;
                til.setError(message);
                til.setErrorEnabled(true);
            }
        }
    }

    public final void showErrorDialog(String message) {
        // Returns silently when the fragment has no context. The OK button uses
        // DismissClickListener with code 3, and setCancelable lets the back key close the dialog.
        if (getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.text_erreur);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_ok, new DismissClickListener(3))
                .setCancelable(true)
                .show();
    }

    public final void initFirebase() {
        try {
            // Leaves databaseRef unchanged (null on first use) when offline. Otherwise it enables
            // disk persistence, forces the client online and points databaseRef at the m3uLinks
            // child of the root.
            if (!isNetworkAvailable()) {
                return;
            }
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            try {
                // Persistence can only be enabled before the database instance is first used, so a
                // later call throws; the empty catch lets setup continue with the setting already
                // in force.
                firebaseDatabase.setPersistenceEnabled(true);
            } catch (Exception ignored) {
            }
            firebaseDatabase.goOnline();
            databaseRef = firebaseDatabase.getReference().child("m3uLinks");
        } catch (Exception e) {
            Log.e("ConnectionMenuSlideFragment", "Error setting up Firebase", e);
        }
    }

    public final void startListening() {
        // Attach value listener
        if (valueListener == null) {
            valueListener = new QrCodeListener(this);
        }
        if (uniqueId != null && databaseRef != null && isNetworkAvailable()) {
            try {
                // Clean previous listener if it exists
                if (listenerAttached) {
                    databaseRef.child(uniqueId).removeEventListener(valueListener);
                    listenerAttached = false;
                }
                // Attach the listener
                databaseRef.child(uniqueId).addValueEventListener(valueListener);
                listenerAttached = true;
            } catch (Exception e) {
                Log.e("ConnectionMenuSlideFragment", "Error attaching Firebase listener", e);
            }
        }
        // Timeout after 15 minutes
        mainHandler.removeCallbacks(timeoutTask);
        timeoutTask = new ConnectionMenuVisibilityRunnable(this, 0);
        // 15 × 60 × 1000 = 900,000 ms. Each call cancels any earlier pending timeout, posts a
        // fresh one and keeps it in timeoutTask, so stopListening can cancel it.
        mainHandler.postDelayed(timeoutTask, 15 * 60 * 1000);
    }

    public final void stopListening() {
        // Detaches only when the state says a listener is registered, then drops the listener
        // object; the timeout is cancelled separately. A second call does nothing, because it
        // finds the flag false and timeoutTask null.
        if (valueListener != null && uniqueId != null && listenerAttached) {
            if (databaseRef != null) {
                databaseRef.child(uniqueId).removeEventListener(valueListener);
                listenerAttached = false;
                valueListener = null;
            }
        }
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public final void removeUniqueIdRecord() {
        // Deletes the pairing node without waiting for the result, then stops listening; uniqueId
        // itself is kept.
        if (uniqueId != null && databaseRef != null) {
            databaseRef.child(uniqueId).removeValue()
                    .addOnSuccessListener(unused -> {
                    })
                    .addOnFailureListener(e -> {
                    });
        }
        stopListening();
    }

    public static boolean hideKeyboard(View view) {
        // Returns the input method manager's own result, or false when the view, its context or
        // the manager is missing. Whether or not the manager exists, the same ViewActionRunnable3
        // with code 4 is posted to the view's queue once a context is found.
        if (view == null) return false;
        Context ctx = view.getContext();
        if (ctx == null) return false;
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean hidden = false;
        if (imm != null) {
            hidden = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.post(new ViewActionRunnable3(view, 4));
        } else {
            view.post(new ViewActionRunnable3(view, 4));
        }
        return hidden;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The toast path in bindViews checks this reference for null before using it.
        activity = null;
    }

    @Override
    public final void onDestroy() {
        // stopListening runs first, then removeUniqueIdRecord deletes the node and calls
        // stopListening again, which then does nothing.
        super.onDestroy();
        stopListening();
        removeUniqueIdRecord();
    }

    /**
     * Check if keycode is a back key
     */
    public static boolean isBackKey(int keyCode) {
        // Treats the system back key, Escape and gamepad B as back.
        return keyCode == KeyEvent.KEYCODE_BACK ||
               keyCode == KeyEvent.KEYCODE_ESCAPE ||
               keyCode == KeyEvent.KEYCODE_BUTTON_B;
    }

    /**
     * Receives the loader's results. Both paths hide the progress indicator and show the spinner,
     * and the error path sets no adapter.
     */
    private class PortalCallbackImpl implements PortalCallback {

        @Override
        public void onError(String message) {
            Log.e("ConnectionMenuSlideFragment", "Error loading portals");
            mServerSpinnerLoading.setVisibility(View.GONE);
            mServerSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPortalsLoaded(List<Portal> portals) {
            // Returns before touching any view when the fragment has no context, since
            // requireContext below would throw.
            if (getContext() == null) return;
            mServerSpinnerLoading.setVisibility(View.GONE);
            mServerSpinner.setVisibility(View.VISIBLE);

            // Extraire les noms pour le spinner
            java.util.List<String> portalNames = new java.util.ArrayList<>();
            for (int i = 0; i < portals.size(); i++) {
                portalNames.add(portals.get(i).getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_spinner_item, portalNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mServerSpinner.setAdapter(adapter);

            // AJOUTER LE LISTENER DE SÉLECTION
            mServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Mettre à jour l'URL sélectionnée
                    Portal selectedPortal = portals.get(position);
                    mSelectedPortalName = selectedPortal.getName();
                    mSelectedPortalUrl = selectedPortal.getUrl();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Ne rien faire
                }
            });

            // SÉLECTIONNER AUTOMATIQUEMENT LE PREMIER PORTAIL
            if (portals != null && !portals.isEmpty()) {
                Portal firstPortal = portals.get(0);
                mSelectedPortalName = firstPortal.getName();
                mSelectedPortalUrl = firstPortal.getUrl();
            }

        }
    }
}
