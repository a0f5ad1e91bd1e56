package app.cloudsync;

/** Error categories produced when translating callable failures. */
public enum RedeemErrorType {
    /**
     * Values are chosen by CloudFunctionsRepository.toErrorResult.
     */
    INVALID_FORMAT,
    NOT_FOUND,
    PERMISSION_DENIED,
    QUOTA_REACHED,
    EXPIRED,
    TOO_MANY_ATTEMPTS,
    UNKNOWN
}
