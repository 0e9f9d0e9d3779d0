package jp.evralin.dandoliworks.view.sites.report;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin Function0 used as the initializer for lazy. Each invoke returns a new
 * CompositeDisposable.
 */
final class CompositeDisposableFactory extends Lambda implements Function0 {
    public static final CompositeDisposableFactory INSTANCE = new CompositeDisposableFactory();

    public CompositeDisposable create() {
        return new CompositeDisposable();
    }

    CompositeDisposableFactory() {
        // 0 is the function's arity, meaning it takes no arguments.
        super(0);
    }

    @Override
    public Object invoke() {
        return this.create();
    }
}
