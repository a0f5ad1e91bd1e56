package app.epg;

/**
 * The programme guide's channel row: ProgramGuide and its grid read its id, logo and stream.
 */
public interface MarkerInterface2 {
    String getChannelId();

    String getLogoUrl();

    String getVideoUrl();
}
