/*
 * Glide listener for Drawable loads that hides the optional progress bar once an image is ready.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ProgressHidingListener implements RequestListener<Drawable> {
	final ProgressBar progressBar;

	ProgressHidingListener(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
		// A failed load leaves the bar visible. Returning false lets Glide carry on with its
		// normal failure handling.
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
		ProgressBar bar = this.progressBar;
		if (bar != null) {
			bar.setVisibility(View.INVISIBLE);
		}

		// Returning false lets Glide set the image on the target.
		return false;
	}
}
