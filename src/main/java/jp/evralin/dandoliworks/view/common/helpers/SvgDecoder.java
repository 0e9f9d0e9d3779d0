package jp.evralin.dandoliworks.view.common.helpers;

import com.b.a.g;
import com.b.a.j;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder that parses the stream with g.a. Since handles always returns true, it is tried
 * for every InputStream source it is registered for.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, g> {
    @Override
    public Resource<g> decode(InputStream in, int width, int height, Options options) throws IOException {
        try {
            g svg = g.a(in);
            return new SimpleResource<>(svg);
        } catch (j ex) {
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
