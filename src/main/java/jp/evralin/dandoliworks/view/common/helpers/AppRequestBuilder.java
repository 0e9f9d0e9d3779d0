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
 * later at use. Each named method calls the inherited short-named method on super, and each
 * override below routes the inherited one back through it.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.cloneBuilder();
	}

	/**
	 * clone(), a() and b() all lead here, so all three share one copy path through super.a().
	 */
	public AppRequestBuilder<TranscodeType> cloneBuilder() {
		// Calls must stay on super: calling this.a() would reach the override below and recurse.
		return (AppRequestBuilder<TranscodeType>) super.a();
	}

	public AppRequestBuilder<TranscodeType> cloneAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.e();
	}

	public AppRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
		return (AppRequestBuilder<TranscodeType>) super.a(options);
	}

	public AppRequestBuilder<TranscodeType> autoCloneAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.f();
	}

	public AppRequestBuilder<TranscodeType> lockAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.g();
	}

	public AppRequestBuilder<TranscodeType> centerCropAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.h();
	}

	/**
	 * Used by ImageLoader for every load, before the 200x200 override.
	 */
	public AppRequestBuilder<TranscodeType> fitCenterAsBuilder() {
		return (AppRequestBuilder<TranscodeType>) super.i();
	}

	public AppRequestBuilder<TranscodeType> sizeMultiplier(float f) {
		return (AppRequestBuilder<TranscodeType>) super.a(f);
	}

	public AppRequestBuilder<TranscodeType> placeholderRes(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
	}

	public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
	}

	public AppRequestBuilder<TranscodeType> decodeFormat(com.bumptech.glide.load.g decodeFormat) {
		return (AppRequestBuilder<TranscodeType>) super.a(decodeFormat);
	}

	public AppRequestBuilder<TranscodeType> override(int width, int height) {
		return (AppRequestBuilder<TranscodeType>) super.a(width, height);
	}

	public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
		return (AppRequestBuilder<TranscodeType>) super.a(skip);
	}

	public AppRequestBuilder<TranscodeType> loadResource(Class<?> resourceClass) {
		return (AppRequestBuilder<TranscodeType>) super.a(resourceClass);
	}

	public AppRequestBuilder<TranscodeType> priorityOrder(int priorityOrder) {
		return (AppRequestBuilder<TranscodeType>) super.b(priorityOrder);
	}

	public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
		return (AppRequestBuilder<TranscodeType>) super.b(onlyRetrieveFromCache);
	}

	public <Y> AppRequestBuilder<TranscodeType> setOption(Option<Y> option, Y value) {
		return (AppRequestBuilder<TranscodeType>) super.a(option, value);
	}

	public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
		return (AppRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
	}

	public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
		return (AppRequestBuilder<TranscodeType>) super.a(transformation);
	}

	/**
	 * The transition must accept TranscodeType, so a Drawable transition fits both the Drawable
	 * and PictureDrawable builders.
	 */
	public AppRequestBuilder<TranscodeType> transitionOptions(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		return (AppRequestBuilder<TranscodeType>) super.a(transitionOptions);
	}

	public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
		return (AppRequestBuilder<TranscodeType>) super.a(requestListener);
	}

	public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
		return (AppRequestBuilder<TranscodeType>) super.b(requestListener);
	}

	public AppRequestBuilder<TranscodeType> loadFile(File file) {
		return (AppRequestBuilder<TranscodeType>) super.a(file);
	}

	public AppRequestBuilder<TranscodeType> loadResourceId(Integer id) {
		return (AppRequestBuilder<TranscodeType>) super.a(id);
	}

	public AppRequestBuilder<TranscodeType> load(Object bitmap) {
		return (AppRequestBuilder<TranscodeType>) super.a(bitmap);
	}

	public AppRequestBuilder<TranscodeType> loadUrl(String url) {
		return (AppRequestBuilder<TranscodeType>) super.a(url);
	}

	/**
	 * The parameter is a Priority despite the method name.
	 */
	public AppRequestBuilder<TranscodeType> signature(Priority signature) {
		return (AppRequestBuilder<TranscodeType>) super.a(signature);
	}

	/**
	 * Overrides from the options base class; each returns the typed builder so that inherited
	 * chaining keeps the subclass.
	 */
	@Override
	public BaseRequestOptions e() {
		return cloneAsBuilder();
	}

	@Override
	public BaseRequestOptions f() {
		return autoCloneAsBuilder();
	}

	@Override
	public BaseRequestOptions g() {
		return lockAsBuilder();
	}

	@Override
	public BaseRequestOptions b() {
		return cloneBuilder();
	}

	@Override
	public BaseRequestOptions b(BaseRequestOptions options) {
		return applyOptions(options);
	}

	@Override
	public BaseRequestOptions h() {
		return centerCropAsBuilder();
	}

	@Override
	public BaseRequestOptions i() {
		return fitCenterAsBuilder();
	}

	@Override
	public BaseRequestOptions a(float f) {
		return this.sizeMultiplier(f);
	}

	@Override
	public BaseRequestOptions a(int i) {
		return this.placeholderRes(i);
	}

	@Override
	public BaseRequestOptions b(int i) {
		return this.priorityOrder(i);
	}

	@Override
	public BaseRequestOptions a(DiskCacheStrategy diskCacheStrategy) {
		return this.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public BaseRequestOptions a(com.bumptech.glide.load.g decodeFormat) {
		return this.decodeFormat(decodeFormat);
	}

	@Override
	public BaseRequestOptions a(int width, int height) {
		return this.override(width, height);
	}

	@Override
	public BaseRequestOptions a(boolean skip) {
		return this.skipMemoryCache(skip);
	}

	@Override
	public BaseRequestOptions a(Class resourceClass) {
		return this.loadResource(resourceClass);
	}

	@Override
	public BaseRequestOptions a(DownsampleStrategy downsampleStrategy) {
		return this.downsample(downsampleStrategy);
	}

	@Override
	public BaseRequestOptions a(Priority signature) {
		return this.signature(signature);
	}

	@Override
	public BaseRequestOptions b(boolean onlyRetrieveFromCache) {
		return this.onlyRetrieveFromCache(onlyRetrieveFromCache);
	}

	@Override
	public BaseRequestOptions a(Option option, Object value) {
		return this.setOption(option, value);
	}

	@Override
	public BaseRequestOptions a(Transformation transformation) {
		return this.transform(transformation);
	}

	/**
	 * Overrides from RequestBuilder itself. Without them, inherited calls such as a(String) would
	 * return a builder typed as plain RequestBuilder.
	 */
	@Override
	public RequestBuilder b(RequestListener requestListener) {
		return this.addListener(requestListener);
	}

	@Override
	public RequestBuilder a(RequestListener requestListener) {
		return this.listener(requestListener);
	}

	@Override
	public RequestBuilder a(Integer id) {
		return this.loadResourceId(id);
	}

	@Override
	public RequestBuilder a(Object bitmap) {
		return this.load(bitmap);
	}

	@Override
	public RequestBuilder a(String url) {
		return this.loadUrl(url);
	}

	@Override
	public RequestBuilder a(File file) {
		return this.loadFile(file);
	}

	@Override
	public RequestBuilder a(TransitionOptions transitionOptions) {
		return this.transitionOptions(transitionOptions);
	}

	@Override
	public RequestBuilder a(BaseRequestOptions options) {
		return this.applyOptions(options);
	}

	@Override
	public RequestBuilder a() {
		return this.cloneBuilder();
	}

	/**
	 * Package-private, so builders are created only from this package, through
	 * AppRequestManager.asType.
	 */
	AppRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}
}
