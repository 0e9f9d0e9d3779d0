/*
 * Zero-argument Kotlin function that LazyKt.lazy in the photo category screen calls to create its
 * CompositeDisposable on first access.
 */
package jp.evralin.dandoliworks.view.sites.report;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SitePhotoCompositeDisposableFactory extends Lambda implements Function0 {

    public static final SitePhotoCompositeDisposableFactory INSTANCE = new SitePhotoCompositeDisposableFactory();

    @Override
    public Object invoke() {
        return (CompositeDisposable) this.createCompositeDisposable();
    }

    SitePhotoCompositeDisposableFactory() {
        // Arity 0, matching Function0.invoke.
        super(0);
    }

    /**
     * Returns a new empty container on each call; the Lazy keeps the first one.
     */
    public final CompositeDisposable createCompositeDisposable() {
        return new CompositeDisposable();
    }
}
