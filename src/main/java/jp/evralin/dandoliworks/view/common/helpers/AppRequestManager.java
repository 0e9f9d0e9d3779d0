/*
 * Request manager whose builders are AppRequestBuilder, so chains started here keep the app's
 * typed builder. as() is routed to asType, which constructs the builder itself. The other entry
 * points cast what the library returns, and that cast holds when the library creates those
 * builders through the overridden as().
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {

	public AppRequestManager(Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode,
                             Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	public <ResourceType> AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
		// The builder's type parameter comes only from the Class argument. The package-private
		// AppRequestBuilder constructor is reachable here because both classes share a package.
		return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
	}

	public AppRequestBuilder<Bitmap> asBitmap() {
		return (AppRequestBuilder<Bitmap>) super.asBitmap();
	}

	public AppRequestBuilder<Drawable> asDrawable() {
		return (AppRequestBuilder<Drawable>) super.asDrawable();
	}

	public AppRequestBuilder<Drawable> loadUrl(String url) {
		return (AppRequestBuilder<Drawable>) super.load(url);
	}

	public AppRequestBuilder<Drawable> loadFile(File file) {
		return (AppRequestBuilder<Drawable>) super.load(file);
	}

	public AppRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
		return (AppRequestBuilder<Drawable>) super.load(resourceId);
	}

	@Override
	protected void setRequestOptions(RequestOptions requestOptions) {
		// Stored default options are kept as AppRequestOptions. A plain RequestOptions is copied
		// onto a fresh AppRequestOptions through applyOptions; one that is already of that type is
		// passed on unchanged.
		RequestOptions options = requestOptions instanceof AppRequestOptions ? requestOptions : (new AppRequestOptions()).applyOptions(
				requestOptions);
		super.setRequestOptions(options);
	}

	@Override
	public AppRequestBuilder as(Class resourceClass) {
		return this.asType(resourceClass);
	}

	@Override
	public AppRequestBuilder<Drawable> load(String url) {
		return this.loadUrl(url);
	}

	@Override
	public AppRequestBuilder<Drawable> load(Integer resourceId) {
		return this.loadResourceId(resourceId);
	}

	@Override
	public AppRequestBuilder<Drawable> load(File file) {
		return this.loadFile(file);
	}
}
