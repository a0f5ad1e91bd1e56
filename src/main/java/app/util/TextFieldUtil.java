package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.PendingPinStep;
import app.background.BackgroundTask2;
import app.epg.ParentalAccessCallback;
import app.parental.ParentalDialogCallback;
import app.parental.ParentalDialogHolder;
import app.session.FilmDaoImpl;
import com.haxapps.waveiptv.R;
import java.util.concurrent.ExecutorService;
import kotlin.jvm.functions.Function0;

/**
 * Text field and keyboard helpers, the parental PIN dialog, and the app-wide flags they go with.
 */
public final class TextFieldUtil {

    /** Whether the app last started online; the launch intent's "networkConnected" sets it. */
    public static boolean networkConnected = true;

    private TextFieldUtil() {
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideKeyboard(focused != null ? focused : activity.getWindow().getDecorView());
    }

    /** Takes the focus off a field and closes the keyboard it opened. */
    public static void clearFocus(View view) {
        if (view == null) return;
        view.clearFocus();
        hideKeyboard(view);
    }

    /** Onboarding is not shown again once completed (AppIntroActivity reads these keys). */
    public static void markOnboardingCompleted(Context context) {
        context.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_completed", true)
                .putInt("onboarding_version", 1)
                .apply();
    }

    /**
     * Asks for the parental PIN of a user. The confirm button checks it in the background
     * (BackgroundTask2 kind 3); ActionRunnable kind 8 then hands the result to callback when it
     * matched, or shows the error. Cancelling runs the refusal's follow-up (PendingPinStep kinds 6 and 7:
     * its last field, a Runnable or a Kotlin function), or onDenied itself when it is one.
     */
    public static AlertDialog showPinDialog(Activity activity, long userId, String title, String message,
                                            String buttonText, ParentalDialogCallback callback,
                                            Object onDenied, ParentalAccessCallback access) {
        EditText pinField = new EditText(activity);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setHint(R.string.label_pin);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(pinField)
                .setPositiveButton(buttonText, null)
                .setNegativeButton(R.string.text_annuler, (d, which) -> runRefusal(onDenied))
                .create();
        dialog.setOnCancelListener(d -> runRefusal(onDenied));
        // The confirm button is wired after show, so a wrong PIN leaves the dialog open.
        dialog.setOnShowListener(d -> {
            Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ParentalDialogHolder holder = new ParentalDialogHolder(activity, pinField, dialog, confirm, callback, access);
            confirm.setOnClickListener(v -> {
                confirm.setEnabled(false);
                pinField.setError(null);
                FilmDaoImpl store = FilmDaoImpl.getInstance(activity);
                ((ExecutorService) store.getUpdateAdapter()).execute(
                        new BackgroundTask2(store, userId, pinField.getText().toString(), holder, 3));
            });
            pinField.requestFocus();
        });
        dialog.show();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private static void runRefusal(Object onDenied) {
        Object followUp = onDenied instanceof PendingPinStep ? ((PendingPinStep) onDenied).e : onDenied;
        if (followUp instanceof Runnable) {
            ((Runnable) followUp).run();
        } else if (followUp instanceof Function0) {
            ((Function0<Object>) followUp).invoke();
        }
    }
}
