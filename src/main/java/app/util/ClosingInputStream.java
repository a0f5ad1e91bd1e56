package app.util;

import java.io.FilterInputStream;
import java.io.IOException;

public final class ClosingInputStream extends FilterInputStream {
    public final wc.d0 response;

    public ClosingInputStream(wc.d0 response) {
        super(response.e().D());
        this.response = response;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        response.close();
    }
}
