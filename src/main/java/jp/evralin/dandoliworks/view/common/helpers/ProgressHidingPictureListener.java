/*
 * Listener for PictureDrawable loads that hides the optional progress bar on both success and
 * failure. It then returns whatever SvgLoadListener's matching callback returns.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public final class ProgressHidingPictureListener extends SvgLoadListener {
	final ProgressBar progressBar;

	ProgressHidingPictureListener(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
		ProgressBar bar = this.progressBar;
		if (bar != null) {
			bar.setVisibility(View.INVISIBLE);
		}

		// The parent's result decides whether Glide still applies the resource to the target, so
		// any behavior beyond hiding the bar stays with SvgLoadListener.
		return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
		ProgressBar bar = this.progressBar;
		if (bar != null) {
			bar.setVisibility(View.INVISIBLE);
		}

		return super.onLoadFailed(e, model, target, isFirstResource);
	}
}
