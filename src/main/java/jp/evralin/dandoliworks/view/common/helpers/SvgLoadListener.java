/*
 * Adjusts the layer type of the ImageView behind a Glide request for a PictureDrawable: a software
 * layer once the drawable is ready, and no layer after a failure.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SvgLoadListener implements RequestListener<PictureDrawable> {
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        // Any target that is not an ImageViewTarget makes this cast throw ClassCastException.
        ImageView view = (ImageView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        // Returning false keeps Glide's own failure handling, so any error drawable set on the
        // request is still applied.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageView view = (ImageView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
        // Set before returning false, so the layer is already in place when Glide puts the
        // drawable into the view.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
