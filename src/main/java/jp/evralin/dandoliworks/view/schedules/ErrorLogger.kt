/*
 * RxJava error consumer that prints each received throwable's stack trace.
 */
package jp.evralin.dandoliworks.view.schedules

internal object ErrorLogger : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
