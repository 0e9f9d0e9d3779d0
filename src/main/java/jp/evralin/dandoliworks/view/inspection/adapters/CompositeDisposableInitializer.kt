/*
 * Returns a new, empty CompositeDisposable each time it is invoked, as a no-argument function
 * object.
 */
package jp.evralin.dandoliworks.view.inspection.adapters

import io.reactivex.disposables.CompositeDisposable

/**
 * Disposable コンテナの初期化ラムダ。
 */
internal object CompositeDisposableInitializer : Function0<CompositeDisposable> {
    override fun invoke(): CompositeDisposable = CompositeDisposable()
}
