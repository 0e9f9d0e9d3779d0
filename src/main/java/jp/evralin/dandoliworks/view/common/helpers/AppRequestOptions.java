/*
 * Image request settings in a final options type, used as the request manager's defaults;
 * AppRequestManager.setRequestOptions converts incoming options into this type through
 * applyOptions. Named methods do the work on super and cast the result. The overrides with library
 * names forward to them but declare RequestOptions as their return type. Code that calls the
 * library name therefore sees the base static type, even though the object is an
 * AppRequestOptions.
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions subclass whose methods return AppRequestOptions, so chained option calls keep
 * this type. Each named method calls the inherited library method on super, and each override
 * below sends the inherited method back through the named one.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
	/**
	 * clone() and autoCloneOptions2 form one path that ends in super.clone(); autoCloneOptions is
	 * the separate autoClone() path.
	 */
	@Override
	public AppRequestOptions clone() {
		return autoCloneOptions2();
	}

	/**
	 * Each named method must reach the library through super. Calling the library name on this
	 * would hit the forwarding override below and loop back here.
	 */
	public AppRequestOptions optionalCenterCropOptions() {
		return (AppRequestOptions) super.optionalCenterCrop();
	}

	public AppRequestOptions autoCloneOptions2() {
		return (AppRequestOptions) super.clone();
	}

	public AppRequestOptions autoCloneOptions() {
		return (AppRequestOptions) super.autoClone();
	}

	public AppRequestOptions lockOptions() {
		return (AppRequestOptions) super.lock();
	}

	/**
	 * Merges the argument's options into this one. AppRequestManager calls it on a new instance to
	 * copy plain RequestOptions into this type.
	 */
	public AppRequestOptions applyOptions(BaseRequestOptions<?> options) {
		return (AppRequestOptions) super.apply(options);
	}

	public AppRequestOptions centerCropOptions() {
		return (AppRequestOptions) super.centerCrop();
	}

	public AppRequestOptions fitCenterOptions() {
		return (AppRequestOptions) super.fitCenter();
	}

	public AppRequestOptions centerInsideOptions() {
		return (AppRequestOptions) super.centerInside();
	}

	public AppRequestOptions circleCropOptions() {
		return (AppRequestOptions) super.circleCrop();
	}

	/**
	 * sizeMultiplier, diskCacheStrategy, override, skipMemoryCache, onlyRetrieveFromCache,
	 * downsample and transform share the inherited names and parameters, so they replace the
	 * library methods directly and have no forwarding override.
	 */
	public AppRequestOptions sizeMultiplier(float f) {
		return (AppRequestOptions) super.sizeMultiplier(f);
	}

	public AppRequestOptions placeholderRes(int resourceId) {
		return (AppRequestOptions) super.placeholder(resourceId);
	}

	public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
	}

	public AppRequestOptions decodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
		return (AppRequestOptions) super.format(decodeFormat);
	}

	public AppRequestOptions override(int width, int height) {

		return (AppRequestOptions) super.override(width, height);
	}

	public AppRequestOptions skipMemoryCache(boolean skip) {
		return (AppRequestOptions) super.skipMemoryCache(skip);
	}

	/**
	 * Sets the resource class through super.decode; decode(Class) below forwards here with a raw
	 * Class.
	 */
	public AppRequestOptions resourceClass(Class<?> resourceClass) {
		return (AppRequestOptions) super.decode(resourceClass);
	}

	public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
		return (AppRequestOptions) super.downsample(downsampleStrategy);
	}

	/**
	 * Sets the request priority through super.priority; priority() below forwards here.
	 */
	public AppRequestOptions signature(Priority signature) {
		return (AppRequestOptions) super.priority(signature);
	}

	public AppRequestOptions fallbackRes(int resourceId) {
		return (AppRequestOptions) super.fallback(resourceId);
	}

	public AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
		return (AppRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
	}

	public <Y> AppRequestOptions setOption(Option<Y> option, Y value) {
		return (AppRequestOptions) super.set(option, value);
	}

	public AppRequestOptions transform(Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.transform(transformation);
	}

	/**
	 * The declared return type is RequestOptions, so a caller using this name must cast to reach
	 * the named methods, even though the returned object comes from optionalCenterCropOptions.
	 */
	@Override
	public RequestOptions optionalCenterCrop() {
		return optionalCenterCropOptions();
	}

	@Override
	public RequestOptions autoClone() {
		return autoCloneOptions();
	}

	@Override
	public RequestOptions lock() {
		return lockOptions();
	}

	@Override
	public RequestOptions apply(BaseRequestOptions options) {
		return applyOptions(options);
	}

	@Override
	public RequestOptions centerCrop() {
		return centerCropOptions();
	}

	@Override
	public RequestOptions fitCenter() {
		return fitCenterOptions();
	}

	@Override
	public RequestOptions centerInside() {
		return centerInsideOptions();
	}

	@Override
	public RequestOptions circleCrop() {
		return circleCropOptions();
	}

	@Override
	public RequestOptions placeholder(int i) {
		return this.placeholderRes(i);
	}

	@Override
	public RequestOptions fallback(int i) {
		return this.fallbackRes(i);
	}

	@Override
	public RequestOptions format(com.bumptech.glide.load.DecodeFormat decodeFormat) {
		return this.decodeFormat(decodeFormat);
	}

	@Override
	public RequestOptions decode(Class resourceClass) {
		return this.resourceClass(resourceClass);
	}

	@Override
	public RequestOptions priority(Priority signature) {
		return this.signature(signature);
	}

	@Override
	public RequestOptions set(Option option, Object value) {
		// Raw Option and Object arguments make setOption's type parameter Object, so no
		// compile-time check ties the value to the option.
		return this.setOption(option, value);
	}
}
