/*
 * Immutable record of one display mode: resolution, refresh rate and whether it is the active
 * mode. It also offers a tolerant refresh-rate comparison and a text label.
 */
package app.epg;


public final class DisplayMode {

    public final int width;

    public final int height;

    public final float refreshRate;

    public final boolean current;

    public DisplayMode(float refreshRate, int width, int height, boolean current) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
        this.current = current;
    }

    public static boolean nearlyEqual(float a, float b) {
        // Rates less than 0.1 Hz apart count as equal: 59.94 and 60.0 differ by 0.06 and match,
        // while 59.0 and 60.0 do not.
        return Math.abs(a - b) < 0.1f;
    }

    @Override
    public String toString() {
        String label = width + "x" + height + "@" + String.format("%.2f", Float.valueOf(refreshRate)) + 'H' + 'z';
        return current ? label + " (actuel)" : label;
    }
}
