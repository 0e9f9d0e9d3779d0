/*
 * Supplies a new RxJava CompositeDisposable on each invoke, as a single shared Function0 instance
 * that LazyKt.lazy calls once to build the activity's container on first use.
 */
package jp.evralin.dandoliworks.view.sites.info;

import io.reactivex.disposables.CompositeDisposable;

final class CompositeDisposableFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final CompositeDisposableFactory INSTANCE = new CompositeDisposableFactory();
    CompositeDisposableFactory() {
        super(0);
    }

    public final CompositeDisposable create() {
        return new CompositeDisposable();
    }

    @Override
    public Object invoke() {
        return create();
    }
}
