/*
 * Supplies a fresh CompositeDisposable as a zero-argument Kotlin function, so LazyKt.lazy in the
 * report template screen builds its disposable container on first use instead of at construction.
 */
package jp.evralin.dandoliworks.view.sites.report;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompositeDisposableFactory extends Lambda implements Function0 {

    public static final CompositeDisposableFactory INSTANCE = new CompositeDisposableFactory();

    @Override
    public Object invoke() {
        return (CompositeDisposable) this.createCompositeDisposable();
    }

    public CompositeDisposable create() {
        return new CompositeDisposable();
    }

    CompositeDisposableFactory() {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
    }

    public final CompositeDisposable createCompositeDisposable() {
        return new CompositeDisposable();
    }
}
