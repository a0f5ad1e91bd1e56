/*
 * Fills a help screen with a title, a changelog title and title/description/date strings for each
 * version block, all from string resources, then shows a QR code for contacting support. Titles
 * and descriptions of versions 1 to 5 and both headers are set without null checks, so the layout
 * must contain them; versions 6 to 11 and every date view are optional. The QR is a MATMSG text
 * that ZXing encodes into a 512x512 BitMatrix, which is copied pixel by pixel into a bitmap. If
 * encoding fails, the image view keeps whatever the layout gives it.
 */
package com.albevo.wave_iptv;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.haxapps.waveiptv.R;

import java.util.HashMap;
import java.util.Map;

public class InfoHelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_help, container, false);
        // Both header views are used without null checks and must exist in the layout.
        TextView tvInfoHelpTitle = view.findViewById(R.id.tvInfoHelpTitle);
        TextView tvChangelogTitle = view.findViewById(R.id.tvChangelogTitle);
        tvInfoHelpTitle.setText(getString(R.string.info_help_title));
        tvChangelogTitle.setText(getString(R.string.info_help_changelog_title));
        // Versions 11 down to 6 are null-checked field by field, so the layout may omit any of
        // these views.
        TextView tvVersion11Title = view.findViewById(R.id.tvVersion11Title);
        TextView tvVersion11Desc = view.findViewById(R.id.tvVersion11Desc);
        TextView tvVersion11Date = view.findViewById(R.id.tvVersion11Date);
        if (tvVersion11Title != null) tvVersion11Title.setText(getString(R.string.info_help_version11_title));
        if (tvVersion11Desc != null) tvVersion11Desc.setText(getString(R.string.info_help_version11_desc));
        if (tvVersion11Date != null) tvVersion11Date.setText(getString(R.string.info_help_version11_date));
        TextView tvVersion10Title = view.findViewById(R.id.tvVersion10Title);
        TextView tvVersion10Desc = view.findViewById(R.id.tvVersion10Desc);
        TextView tvVersion10Date = view.findViewById(R.id.tvVersion10Date);
        if (tvVersion10Title != null) tvVersion10Title.setText(getString(R.string.info_help_version10_title));
        if (tvVersion10Desc != null) tvVersion10Desc.setText(getString(R.string.info_help_version10_desc));
        if (tvVersion10Date != null) tvVersion10Date.setText(getString(R.string.info_help_version10_date));
        TextView tvVersion9Title = view.findViewById(R.id.tvVersion9Title);
        TextView tvVersion9Desc = view.findViewById(R.id.tvVersion9Desc);
        TextView tvVersion9Date = view.findViewById(R.id.tvVersion9Date);
        if (tvVersion9Title != null) tvVersion9Title.setText(getString(R.string.info_help_version9_title));
        if (tvVersion9Desc != null) tvVersion9Desc.setText(getString(R.string.info_help_version9_desc));
        if (tvVersion9Date != null) tvVersion9Date.setText(getString(R.string.info_help_version9_date));
        TextView tvVersion8Title = view.findViewById(R.id.tvVersion8Title);
        TextView tvVersion8Desc = view.findViewById(R.id.tvVersion8Desc);
        TextView tvVersion8Date = view.findViewById(R.id.tvVersion8Date);
        if (tvVersion8Title != null) tvVersion8Title.setText(getString(R.string.info_help_version8_title));
        if (tvVersion8Desc != null) tvVersion8Desc.setText(getString(R.string.info_help_version8_desc));
        if (tvVersion8Date != null) tvVersion8Date.setText(getString(R.string.info_help_version8_date));
        TextView tvVersion7Title = view.findViewById(R.id.tvVersion7Title);
        TextView tvVersion7Desc = view.findViewById(R.id.tvVersion7Desc);
        TextView tvVersion7Date = view.findViewById(R.id.tvVersion7Date);
        if (tvVersion7Title != null) tvVersion7Title.setText(getString(R.string.info_help_version7_title));
        if (tvVersion7Desc != null) tvVersion7Desc.setText(getString(R.string.info_help_version7_desc));
        if (tvVersion7Date != null) tvVersion7Date.setText(getString(R.string.info_help_version7_date));
        TextView tvVersion6Title = view.findViewById(R.id.tvVersion6Title);
        TextView tvVersion6Desc = view.findViewById(R.id.tvVersion6Desc);
        TextView tvVersion6Date = view.findViewById(R.id.tvVersion6Date);
        if (tvVersion6Title != null) tvVersion6Title.setText(getString(R.string.info_help_version6_title));
        if (tvVersion6Desc != null) tvVersion6Desc.setText(getString(R.string.info_help_version6_desc));
        if (tvVersion6Date != null) tvVersion6Date.setText(getString(R.string.info_help_version6_date));
        // Versions 1 to 5 set title and description without null checks; only their date views are
        // optional.
        TextView tvVersion1Title = view.findViewById(R.id.tvVersion1Title);
        TextView tvVersion1Desc = view.findViewById(R.id.tvVersion1Desc);
        TextView tvVersion1Date = view.findViewById(R.id.tvVersion1Date);
        tvVersion1Title.setText(getString(R.string.info_help_version1_title));
        tvVersion1Desc.setText(getString(R.string.info_help_version1_desc));
        if (tvVersion1Date != null) tvVersion1Date.setText(getString(R.string.info_help_version1_date));
        TextView tvVersion2Title = view.findViewById(R.id.tvVersion2Title);
        TextView tvVersion2Desc = view.findViewById(R.id.tvVersion2Desc);
        TextView tvVersion2Date = view.findViewById(R.id.tvVersion2Date);
        tvVersion2Title.setText(getString(R.string.info_help_version2_title));
        tvVersion2Desc.setText(getString(R.string.info_help_version2_desc));
        if (tvVersion2Date != null) tvVersion2Date.setText(getString(R.string.info_help_version2_date));
        TextView tvVersion3Title = view.findViewById(R.id.tvVersion3Title);
        TextView tvVersion3Desc = view.findViewById(R.id.tvVersion3Desc);
        TextView tvVersion3Date = view.findViewById(R.id.tvVersion3Date);
        tvVersion3Title.setText(getString(R.string.info_help_version3_title));
        tvVersion3Desc.setText(getString(R.string.info_help_version3_desc));
        if (tvVersion3Date != null) tvVersion3Date.setText(getString(R.string.info_help_version3_date));
        TextView tvVersion4Title = view.findViewById(R.id.tvVersion4Title);
        TextView tvVersion4Desc = view.findViewById(R.id.tvVersion4Desc);
        TextView tvVersion4Date = view.findViewById(R.id.tvVersion4Date);
        tvVersion4Title.setText(getString(R.string.info_help_version4_title));
        tvVersion4Desc.setText(getString(R.string.info_help_version4_desc));
        if (tvVersion4Date != null) tvVersion4Date.setText(getString(R.string.info_help_version4_date));
        TextView tvVersion5Title = view.findViewById(R.id.tvVersion5Title);
        TextView tvVersion5Desc = view.findViewById(R.id.tvVersion5Desc);
        TextView tvVersion5Date = view.findViewById(R.id.tvVersion5Date);
        tvVersion5Title.setText(getString(R.string.info_help_version5_title));
        tvVersion5Desc.setText(getString(R.string.info_help_version5_desc));
        if (tvVersion5Date != null) tvVersion5Date.setText(getString(R.string.info_help_version5_date));
        ImageView ivSupportQr = view.findViewById(R.id.ivSupportQr);
        String email = "contact@support.example";
        String subject = getString(R.string.info_help_email_subject);
        // MATMSG fields end with ";" and the message with ";;", so semicolons in the subject
        // become commas and newlines become spaces before trimming. Example: "Help; app\n" becomes
        // "Help, app".
        String emailData = "MATMSG:" +
                "TO:" + email + ";" +
                "SUB:" + (subject != null ? subject.replace(";", ",").replace("\n", " ").trim() : "") + ";;";
        Bitmap qrBitmap = null;
        try {
            // UTF-8 lets non-ASCII subject text encode correctly; MARGIN 1 keeps a quiet zone one
            // module wide.
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            
            // The same size is used for the matrix and the bitmap, so matrix coordinates map one
            // to one onto pixels.
            int size = 512;
            BitMatrix bitMatrix = new QRCodeWriter().encode(emailData, BarcodeFormat.QR_CODE, size, size, hints);
            qrBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Set modules become opaque black and the rest opaque white: 512 * 512 = 262,144
            // setPixel calls in total.
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    qrBitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        } catch (Exception ex) {
            // Silently handle QR generation errors
            qrBitmap = null;
        }
        // Only a bitmap built without error is shown.
        if (qrBitmap != null) {
            ivSupportQr.setImageBitmap(qrBitmap);
        }
        return view;
    }
}
