/*
 * Loads a URL into an ImageView with a default avatar placeholder, fit-center scaling at 200 by
 * 200 and a cross-fade. URLs ending in the SVG extension string are requested as PictureDrawable,
 * so the registered SVG decoder applies. All other URLs, including null, take the plain Drawable
 * path. The progress bar, if one is given, is hidden by the listener attached on each path.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import jp.evralin.dandoliworks.R;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageLoader {
	public static final ImageLoader.Loader loader = new ImageLoader.Loader(null);

	public static final class Loader {
		private Loader() {
		}

		/**
		 * Bit 8 in mask marks the progress bar as left out, so it is replaced by null. For
		 * example, mask 8 drops any bar passed in, and mask 0 keeps it.
		 */
		public static void load(ImageLoader.Loader loader, String url, ImageView imageView, Context context, ProgressBar progressBar, int mask, Object defaultsMarker) {
			if ((mask & 8) != 0) {
				progressBar = (ProgressBar)null;
			}

			loader.load(url, imageView, context, progressBar);
		}

		public final void load(String url, ImageView imageView, Context context, ProgressBar progressBar) {
			AppRequestBuilder request;
			if (url != null) {
				String svgExtension = context.getResources().getString(R.string.extension_svg);
				// SVG images are decoded into a PictureDrawable
				if (kotlin.text.StringsKt.endsWith(url, svgExtension, false)) {
					request = GlideApp.with(context).asType(PictureDrawable.class).loadUrl(url).fitCenterAsBuilder().override(200, 200).transitionOptions(DrawableTransitionOptions.withCrossFade());
					request.listener(new ProgressHidingPictureListener(progressBar)).placeholderRes(R.drawable.default_avatar).into(imageView);
					return;
				}
			}

			request = GlideApp.with(context).loadUrl(url).fitCenterAsBuilder().override(200, 200).transitionOptions(DrawableTransitionOptions.withCrossFade());
			request.listener(new ProgressHidingListener(progressBar)).placeholderRes(R.drawable.default_avatar).into(imageView);
		}

		public Loader(DefaultConstructorMarker marker) {
			this();
		}
	}
}
