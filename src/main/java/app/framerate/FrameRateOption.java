package app.framerate;

/**
 * A display frame rate the user fixed for a channel (the live player's manual frame-rate choice),
 * kept in the default preferences under VideoPlayerActivity_TV.getManualFramerateKey().
 */
public final class FrameRateOption {
    public final float frameRate;

    public FrameRateOption(float frameRate) {
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%.3f fps", frameRate);
    }
}
