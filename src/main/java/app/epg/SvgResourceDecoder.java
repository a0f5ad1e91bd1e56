/*
 * A Glide decoder that parses any input stream as an SVG with AndroidSVG and wraps the result in a
 * SimpleResource. handles always returns true, and decode ignores the width and height hints.
 */
package app.epg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

public final class SvgResourceDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public final boolean handles(InputStream obj, Options options) {
        return true;
    }

    @Override
    public final Resource<SVG> decode(InputStream obj, int i, int i2, Options options) throws IOException {
        InputStream inputStream = obj;
        try {
            return new SimpleResource<>(SVG.getFromInputStream(inputStream));
        } catch (SVGParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
