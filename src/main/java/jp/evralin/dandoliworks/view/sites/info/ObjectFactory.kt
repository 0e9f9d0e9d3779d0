package jp.evralin.dandoliworks.view.sites.info

import io.reactivex.disposables.CompositeDisposable

internal class ObjectFactory private constructor() : () -> CompositeDisposable {
    override fun invoke() = create

    /**
     * A getter, so each read or invoke() builds a new CompositeDisposable.
     */
    val create
        get() = CompositeDisposable()

    companion object {
        val instance = ObjectFactory()
    }
}
