/*
 * Checked I/O exception whose message combines an HTTP status code with optional detail text,
 * treating null detail as empty.
 */
package api;

import java.io.IOException;

public final class HttpException extends IOException {
    public HttpException(int code, String message) {
        super(new StringBuilder().append("HTTP Error: ").append(code).append(" - ").append(message != null ? message : "").toString());
    }
}
