package jp.evralin.dandoliworks.view.common.helpers;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder that parses the stream with SVG.getFromInputStream. Since handles always returns true, it is tried
 * for every InputStream source it is registered for.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public Resource<SVG> decode(InputStream in, int width, int height, Options options) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(in);
            return new SimpleResource<>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // ここで満たす条件を決めることができる
        // 無条件でtrue
        return true;
    }
}
