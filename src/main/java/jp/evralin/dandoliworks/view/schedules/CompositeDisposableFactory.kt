package jp.evralin.dandoliworks.view.schedules

/**
 * Returns a new instance on each call, so no two callers share one.
 */
internal object CompositeDisposableFactory : () -> b.a.b.a {
    override fun invoke() =
            b.a.b.a()
}
