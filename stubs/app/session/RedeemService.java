package app.session;

import app.cloudsync.RedeemErrorType;
import app.epg.EpisodeProgressInserter;
import app.util.DeviceInfo;

/**
 * Stand-in for the licence server, which cannot be reached from here. It confirms no code: every
 * redeem and every check of a stored code is answered as not found.
 */
public final class RedeemService {

    /** Redeems a code typed by the user for this device. */
    public void redeem(String code, DeviceInfo identity, RedeemResultHandler handler) {
        handler.handleResult(new EpisodeProgressInserter(RedeemErrorType.NOT_FOUND, null, false, 25));
    }

    /** Confirms that a stored code still holds for this device. */
    public void verify(String code, DeviceInfo identity, RedeemResultHandler handler) {
        handler.handleResult(new EpisodeProgressInserter(RedeemErrorType.NOT_FOUND, null, false, 25));
    }
}
