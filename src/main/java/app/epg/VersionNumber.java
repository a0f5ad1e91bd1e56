package app.epg;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe utilitaire pour comparer des numéros de version sémantiques
 */
public final class VersionNumber implements Comparable<VersionNumber> {
    public final int[] parts;
    public static final Pattern versionPattern = Pattern.compile("(\\d+)([A-Za-z]*)"); // Capture les nombres et lettres

    public VersionNumber(int[] parts) {
        this.parts = parts;
    }

    /**
     * Parse une chaîne de version en un objet VersionNumber comparable
     */
    public static VersionNumber parse(String version) {
        if (TextUtils.isEmpty(version)) return new VersionNumber(new int[]{0, 0, 0});

        // Supprimer le préfixe "v" s'il existe
        String cleanVersion = version.trim();
        if (cleanVersion.startsWith("v") || cleanVersion.startsWith("V")) {
            cleanVersion = cleanVersion.substring(1);
        }

        // Capturer les parties de la version (majeure.mineure.patch.lettre)
        Matcher matcher = versionPattern.matcher(cleanVersion);
        ArrayList<Integer> versionParts = new ArrayList<>();

        // Parcourir tous les nombres et traiter les lettres comme un nombre
        while (matcher.find()) {
            // Ajouter le nombre ; 0 si la valeur dépasse la capacité d'un int
            int number = 0;
            try {
                number = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
            versionParts.add(number);

            // Ajouter le suffixe lettres à la version en tant que nombre
            String letters = matcher.group(2);
            if (!TextUtils.isEmpty(letters)) {
                int letterValue = 0;
                for (int i = 0; i < letters.length(); i++) {
                    char c = letters.charAt(i);
                    if (Character.isLetter(c)) {
                        // Convertir la lettre en valeur numérique
                        letterValue = letterValue * 26 + (Character.toLowerCase(c) - 'a' + 1);
                    }
                }
                if (letterValue > 0) versionParts.add(letterValue);
            }
        }

        // Si aucun nombre n'a été trouvé, retourner 0,0,0
        if (versionParts.isEmpty()) return new VersionNumber(new int[]{0, 0, 0});

        // Convertir en tableau primitif
        int[] result = new int[Math.max(versionParts.size(), 3)];
        for (int i = 0; i < versionParts.size(); i++) {
            result[i] = versionParts.get(i);
        }

        return new VersionNumber(result);
    }

    @Override
    public int compareTo(VersionNumber other) {
        int maxLength = Math.max(this.parts.length, other.parts.length);

        for (int i = 0; i < maxLength; i++) {
            int thisPart = i < this.parts.length ? this.parts[i] : 0;
            int otherPart = i < other.parts.length ? other.parts[i] : 0;

            if (thisPart != otherPart) {
                return thisPart - otherPart;
            }
        }

        return 0; // Les versions sont égales
    }
}
