/*
 * Sets a TextView's content when run, with the behaviour picked by an integer mode fixed at
 * construction. Modes 0 to 4 hide the view for null or empty text and otherwise show it. Mode 0
 * also shortens a comma-separated list to its first three items. Any other mode, including the 5
 * set by the two-argument constructor, only sets the text.
 */
package app.epg;

import android.widget.TextView;

/**
 * Task (Runnable) qui met à jour un TextView : selon le mode, affiche le texte
 * (ou masque la vue si le texte est vide) ou l'affecte simplement.
 */
public final class TextViewUpdater implements Runnable {
    public final TextView view;
    public final String text;

    public final int mode;

    public TextViewUpdater(String text, TextView view3, int md) {
        mode = md;
        this.text = text;
        this.view = view3;
    }

    public TextViewUpdater(TextView view3, String text) {
        this.mode = 5;
        this.view = view3;
        this.text = text;
    }

    @Override
    public final void run() {
        int currentMode = this.mode;
        String t = text;
        TextView v = view;
        switch (currentMode) {
            case 0:
                // N'affiche que les trois premiers éléments de la liste séparée par des virgules.
                if (t == null || t.isEmpty()) {
                    // 8 is View.GONE and 0 is View.VISIBLE.
                    v.setVisibility(8);
                } else {
                    String[] parts = t.split(",");
                    StringBuilder formatted = new StringBuilder();
                    // For example, "News, Sport ,Kids,Music" becomes "News, Sport, Kids": each
                    // part is trimmed and rejoined with ", ".
                    for (int i = 0; i < Math.min(3, parts.length); i++) {
                        if (i > 0) formatted.append(", ");
                        formatted.append(parts[i].trim());
                    }
                    v.setText(formatted.toString());
                    v.setVisibility(0);
                }
                return;
            case 1:
                if (t == null || t.isEmpty()) {
                    v.setVisibility(8);
                } else {
                    v.setText(t);
                    v.setVisibility(0);
                }
                return;
            case 2:
                if (t == null || t.isEmpty()) {
                    v.setVisibility(8);
                } else {
                    v.setText(t);
                    v.setVisibility(0);
                }
                return;
            case 3:
                if (t == null || t.isEmpty()) {
                    v.setVisibility(8);
                } else {
                    v.setText(t);
                    v.setVisibility(0);
                }
                return;
            case 4:
                if (t == null || t.isEmpty()) {
                    v.setVisibility(8);
                } else {
                    v.setText(t);
                    v.setVisibility(0);
                }
                return;
            default:
                // The text is set even when it is null or empty, and visibility is left unchanged.
                v.setText(t);
                return;
        }
    }
}
