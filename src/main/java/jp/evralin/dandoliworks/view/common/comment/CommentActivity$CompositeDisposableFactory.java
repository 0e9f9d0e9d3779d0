/*
 * Stateless zero-argument function with one shared instance that builds a new RxJava
 * CompositeDisposable on each invoke; CommentActivity passes it to a Kotlin lazy, so its container
 * is created on first use.
 */
package jp.evralin.dandoliworks.view.common.comment;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CommentActivity$CompositeDisposableFactory extends Lambda implements Function0 {
    public static final CommentActivity$CompositeDisposableFactory INSTANCE = new CommentActivity$CompositeDisposableFactory();

    public final CompositeDisposable create() { return new CompositeDisposable(); }

    CommentActivity$CompositeDisposableFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return create();
    }
}
