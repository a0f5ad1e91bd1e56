/*
 * Wraps an HTTP response body's byte stream so that closing the stream also closes the response
 * body that owns it.
 */
package app.util;

import java.io.FilterInputStream;

import okhttp3.ResponseBody;
import java.io.IOException;

public final class ClosingInputStream extends FilterInputStream {
    public final ResponseBody response;

    public ClosingInputStream(ResponseBody response) {
        super(response.byteStream());
        this.response = response;
    }

    @Override
    public final void close() throws IOException {
        // The byte stream is closed first, and the response body is closed after it.
        super.close();
        response.close();
    }
}
