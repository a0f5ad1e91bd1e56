package app.epg;

/**
 * Host of the QR connection screen: told when the QR code cannot be made or read.
 */
public interface QrConnectionListener {
    void onQrError(String message);
}
