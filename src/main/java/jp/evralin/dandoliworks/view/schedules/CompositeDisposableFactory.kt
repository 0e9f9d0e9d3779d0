/*
 * Each call creates a new, empty CompositeDisposable; usable as a plain function.
 */
package jp.evralin.dandoliworks.view.schedules

internal object CompositeDisposableFactory : () -> io.reactivex.disposables.CompositeDisposable {
    override fun invoke() =
            io.reactivex.disposables.CompositeDisposable()
}
