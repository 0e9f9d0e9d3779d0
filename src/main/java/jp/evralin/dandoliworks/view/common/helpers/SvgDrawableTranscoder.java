package jp.evralin.dandoliworks.view.common.helpers;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.b.a.g;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Turns the decoded g into a PictureDrawable. Options are ignored, and the drawable's size comes
 * from the Picture returned by svg.a().
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<g, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<g> toTranscode, Options options) {
        g svg = toTranscode.get();
        Picture picture = svg.a();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new SimpleResource<>(drawable);
    }
}
