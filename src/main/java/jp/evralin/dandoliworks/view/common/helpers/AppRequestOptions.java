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
 * this type. Each named method calls the inherited short-named method on super, and each override
 * below sends the inherited method back through the named one.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
	@Override
	public Object clone() throws CloneNotSupportedException {
		return autoCloneOptions2();
	}

	/**
	 * The named methods must call super, never this: going through this would reach the override,
	 * which calls the named method again and recurses until the stack overflows.
	 */
	public AppRequestOptions cloneOptions() {
		return (AppRequestOptions) super.e();
	}

	public AppRequestOptions autoCloneOptions2() {
		return (AppRequestOptions) super.b();
	}

	public AppRequestOptions autoCloneOptions() {
		return (AppRequestOptions) super.f();
	}

	public AppRequestOptions lockOptions() {
		return (AppRequestOptions) super.g();
	}

	/**
	 * Used by AppRequestManager to copy plain RequestOptions into this subclass.
	 */
	public AppRequestOptions applyOptions(BaseRequestOptions<?> options) {
		return (AppRequestOptions) super.b(options);
	}

	public AppRequestOptions centerCropOptions() {
		return (AppRequestOptions) super.h();
	}

	public AppRequestOptions fitCenterOptions() {
		return (AppRequestOptions) super.i();
	}

	public AppRequestOptions centerInsideOptions() {
		return (AppRequestOptions) super.j();
	}

	public AppRequestOptions circleCropOptions() {
		return (AppRequestOptions) super.k();
	}

	public AppRequestOptions sizeMultiplier(float f) {
		return (AppRequestOptions) super.a(f);
	}

	public AppRequestOptions placeholderRes(int resourceId) {
		return (AppRequestOptions) super.a(resourceId);
	}

	public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestOptions) super.a(diskCacheStrategy);
	}

	public AppRequestOptions decodeFormat(com.bumptech.glide.load.g decodeFormat) {
		return (AppRequestOptions) super.a(decodeFormat);
	}

	public AppRequestOptions override(int width, int height) {

		return (AppRequestOptions) super.a(width, height);
	}

	public AppRequestOptions skipMemoryCache(boolean skip) {
		return (AppRequestOptions) super.a(skip);
	}

	public AppRequestOptions resourceClass(Class<?> resourceClass) {
		return (AppRequestOptions) super.a(resourceClass);
	}

	public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
		return (AppRequestOptions) super.a(downsampleStrategy);
	}

	/**
	 * The parameter is a Priority despite the method name; callers pass a Priority value.
	 */
	public AppRequestOptions signature(Priority signature) {
		return (AppRequestOptions) super.a(signature);
	}

	public AppRequestOptions priorityOrder(int priorityOrder) {
		return (AppRequestOptions) super.b(priorityOrder);
	}

	public AppRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
		return (AppRequestOptions) super.b(onlyRetrieveFromCache);
	}

	public <Y> AppRequestOptions setOption(Option<Y> option, Y value) {
		return (AppRequestOptions) super.a(option, value);
	}

	public AppRequestOptions transform(Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.a(transformation);
	}

	/**
	 * Each cast above throws ClassCastException if the inherited method ever returns a plain
	 * RequestOptions rather than this object or another AppRequestOptions.
	 */
	@Override
	public BaseRequestOptions e() {
		return cloneOptions();
	}

	@Override
	public BaseRequestOptions f() {
		return autoCloneOptions();
	}

	@Override
	public BaseRequestOptions b() {
		return autoCloneOptions2();
	}

	@Override
	public BaseRequestOptions g() {
		return lockOptions();
	}

	@Override
	public BaseRequestOptions b(BaseRequestOptions options) {
		return applyOptions(options);
	}

	@Override
	public BaseRequestOptions h() {
		return centerCropOptions();
	}

	@Override
	public BaseRequestOptions i() {
		return fitCenterOptions();
	}

	@Override
	public BaseRequestOptions j() {
		return centerInsideOptions();
	}

	@Override
	public BaseRequestOptions k() {
		return circleCropOptions();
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
		return this.resourceClass(resourceClass);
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
}
