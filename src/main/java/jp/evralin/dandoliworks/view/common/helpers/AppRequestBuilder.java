/*
 * Wraps the image request builder so each chained call returns AppRequestBuilder instead of the
 * library's raw type. Named methods such as centerCropAsBuilder do the work: each calls the
 * library method on super and casts the result. Overrides with the library's names only forward to
 * those named methods, so both spellings end in the same super call. A chain starts at
 * AppRequestManager.asType or one of its load methods and ends with the inherited into().
 */
package jp.evralin.dandoliworks.view.common.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Typed builder over the raw RequestBuilder. TranscodeType exists only on this class, so every
 * cast to AppRequestBuilder<TranscodeType> is unchecked, and a wrong type parameter only fails
 * later at use. Each named method calls the inherited library method on super, and each
 * override below routes the inherited one back through it.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
	@Override
	public AppRequestBuilder<TranscodeType> clone() {
		return this.cloneBuilder();
	}

	/**
	 * clone() leads here, so it shares one copy path through super.clone().
	 */
	public AppRequestBuilder<TranscodeType> cloneBuilder() {
		// Calls must stay on super: calling this.clone() would reach the override above and recurse.
		return (AppRequestBuilder<TranscodeType>) super.clone();
	}

	/**
	 * This must call super: this.optionalCenterCrop() would reach the override below, which calls
	 * this method again and never returns. The same holds for every named method that has a
	 * forwarding override.
	 */
	public AppRequestBuilder<TranscodeType> optionalCenterCropAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
	}

	public AppRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
		return (AppRequestBuilder<TranscodeType>) super.apply(options);
	}

	public AppRequestBuilder<TranscodeType> autoCloneAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.autoClone();
	}

	public AppRequestBuilder<TranscodeType> lockAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.lock();
	}

	public AppRequestBuilder<TranscodeType> centerCropAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.centerCrop();
	}

	public AppRequestBuilder<TranscodeType> fitCenterAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.fitCenter();
	}

	/**
	 * This has the inherited name and parameter, so it replaces the library method directly, with
	 * no forwarding override. Calling this.sizeMultiplier here instead of super would recurse.
	 * diskCacheStrategy, override, skipMemoryCache, onlyRetrieveFromCache, downsample, transform,
	 * listener, addListener and load(Object) follow the same pattern.
	 */
	public AppRequestBuilder<TranscodeType> sizeMultiplier(float f) {
		return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(f);
	}

	public AppRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
	}

	public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
	}

	public AppRequestBuilder<TranscodeType> decodeFormat(com.bumptech.glide.load.DecodeFormat decodeFormat) {
		return (AppRequestBuilder<TranscodeType>) super.format(decodeFormat);
	}

	public AppRequestBuilder<TranscodeType> override(int width, int height) {
		return (AppRequestBuilder<TranscodeType>) super.override(width, height);
	}

	public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
		return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
	}

	/**
	 * Sets the resource class to decode through super.decode. The raw decode(Class) override below
	 * forwards here, so any Class is accepted without being checked against TranscodeType.
	 */
	public AppRequestBuilder<TranscodeType> loadResource(Class<?> resourceClass) {
		return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
	}

	public AppRequestBuilder<TranscodeType> fallbackRes(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.fallback(resourceId);
	}

	public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
		return (AppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
	}

	/**
	 * Y ties the value's type to the option at compile time. The raw set(Option, Object) override
	 * below drops that check by forwarding a plain Object.
	 */
	public <Y> AppRequestBuilder<TranscodeType> setOption(Option<Y> option, Y value) {
		return (AppRequestBuilder<TranscodeType>) super.set(option, value);
	}

	public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
	}

	public AppRequestBuilder<TranscodeType> transform(Transformation transformation) {
		return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
	}

	/**
	 * The wildcard lets options made for a supertype of TranscodeType be applied, such as Drawable
	 * cross-fade options on a PictureDrawable request. transition() below forwards here.
	 */
	public AppRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
	}

	public AppRequestBuilder<TranscodeType> listener(RequestListener requestListener) {
		return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
	}

	public AppRequestBuilder<TranscodeType> addListener(RequestListener requestListener) {
		return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
	}

	public AppRequestBuilder<TranscodeType> loadFile(File file) {
		return (AppRequestBuilder<TranscodeType>) super.load(file);
	}

	public AppRequestBuilder<TranscodeType> loadResourceId(Integer id) {
		return (AppRequestBuilder<TranscodeType>) super.load(id);
	}

	/**
	 * The parameter takes any model, not only bitmaps. Because it matches the inherited
	 * load(Object), it replaces that method directly.
	 */
	public AppRequestBuilder<TranscodeType> load(Object bitmap) {
		return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
	}

	public AppRequestBuilder<TranscodeType> loadUrl(String url) {
		return (AppRequestBuilder<TranscodeType>) super.load(url);
	}

	/**
	 * Sets the request priority through super.priority; priority() below forwards here.
	 */
	public AppRequestBuilder<TranscodeType> signature(Priority signature) {
		return (AppRequestBuilder<TranscodeType>) super.priority(signature);
	}

	@Override
	public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
		return optionalCenterCropAsBuilder();
	}

	@Override
	public AppRequestBuilder<TranscodeType> autoClone() {
		return autoCloneAsBuilder();
	}

	@Override
	public AppRequestBuilder<TranscodeType> lock() {
		return lockAsBuilder();
	}

	@Override
	public AppRequestBuilder<TranscodeType> centerCrop() {
		return centerCropAsBuilder();
	}

	@Override
	public AppRequestBuilder<TranscodeType> fitCenter() {
		return fitCenterAsBuilder();
	}

	@Override
	public AppRequestBuilder<TranscodeType> placeholder(int i) {
		return this.placeholderRes(i);
	}

	@Override
	public AppRequestBuilder<TranscodeType> fallback(int i) {
		return this.fallbackRes(i);
	}

	@Override
	public AppRequestBuilder<TranscodeType> format(com.bumptech.glide.load.DecodeFormat decodeFormat) {
		return this.decodeFormat(decodeFormat);
	}

	@Override
	public AppRequestBuilder<TranscodeType> decode(Class resourceClass) {
		return this.loadResource(resourceClass);
	}

	@Override
	public AppRequestBuilder<TranscodeType> priority(Priority signature) {
		return this.signature(signature);
	}

	@Override
	public AppRequestBuilder<TranscodeType> set(Option option, Object value) {
		// With raw parameters, setOption's Y is inferred as Object, so the value is passed on
		// without any check against the option's type.
		return this.setOption(option, value);
	}

	/**
	 * Overrides from RequestBuilder itself. Without them, inherited calls such as load(String) would
	 * return a builder typed as plain RequestBuilder.
	 */
	@Override
	public AppRequestBuilder<TranscodeType> load(Integer id) {
		return this.loadResourceId(id);
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(String url) {
		return this.loadUrl(url);
	}

	@Override
	public AppRequestBuilder<TranscodeType> load(File file) {
		return this.loadFile(file);
	}

	@Override
	public AppRequestBuilder<TranscodeType> transition(TransitionOptions transitionOptions) {
		return this.transitionOptions(transitionOptions);
	}

	@Override
	public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions options) {
		// Returning the result of applyOptions keeps a chain typed as AppRequestBuilder after
		// options are merged in.
		return this.applyOptions(options);
	}

	/**
	 * The constructor is package-private, so builders are created only inside this package, as
	 * AppRequestManager.asType does. transcodeClass is raw, so nothing checks it against
	 * TranscodeType.
	 */
	AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}
}
