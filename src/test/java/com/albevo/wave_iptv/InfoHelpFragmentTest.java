/*
 * Checks that the info page's support QR code decodes to a ready-to-send e-mail whose subject is
 * the app's own subject string. The fragment is hosted in a bare activity, its image's bitmap is
 * read back pixel by pixel, decoded with ZXing, and the text is compared with the expected
 * payload.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.haxapps.waveiptv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, info: the support QR code holds a ready-to-send e-mail to the support address. */
@RunWith(RobolectricTestRunner.class)
public class InfoHelpFragmentTest {

    @Test
    public void supportQrCodeHoldsTheSupportEmail() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InfoHelpFragment fragment = new InfoHelpFragment();
        // commitNow runs the transaction at once, so the fragment's view exists for requireView on
        // the next line; a plain commit would leave it pending.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.requireView();

        // The cast needs the fragment to have set a BitmapDrawable, and assertNotNull fails the
        // test if the image view has no drawable.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) page.findViewById(R.id.ivSupportQr)).getDrawable();
        assertNotNull(drawable);
        Bitmap bitmap = drawable.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();

        // The subject is expected with each semicolon turned into a comma, since a semicolon would
        // end the SUB field early, and newlines turned into spaces, then trimmed; "Help; Wave\n"
        // becomes "Help, Wave".
        String subject = activity.getString(R.string.info_help_email_subject).replace(";", ",").replace("\n", " ").trim();
        // The payload has a TO field and a SUB field, each ended by a semicolon, and a second
        // semicolon closes the message.
        assertEquals("MATMSG:TO:contact@support.example;SUB:" + subject + ";;", payload);
    }
}
