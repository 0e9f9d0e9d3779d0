package jp.evralin.dandoliworks.view.schedules

/**
 * Only prints the stack trace. The error is neither rethrown nor shown.
 */
internal object ErrorLogger : b.a.d.f<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
