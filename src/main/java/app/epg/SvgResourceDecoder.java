package app.epg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Accepts every source, parses the stream as SVG, and rethrows a parse failure as IOException with
 * the cause kept.
 */
public final class SvgResourceDecoder implements v4.m_2 {
    @Override
    public final boolean a(Object obj, v4.k_2 options) {
        return true;
    }

    @Override
    public final x4.w_2 b(Object obj, int i, int i2, v4.k_2 options) throws IOException {
        InputStream inputStream = (InputStream) obj;
        try {
            return new d5.c_2(new s5.l2_2().f(inputStream));
        } catch (s5.c2_2 e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
