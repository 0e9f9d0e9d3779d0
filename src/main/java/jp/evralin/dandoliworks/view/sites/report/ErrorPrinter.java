/*
 * Serves as the RxJava error callback for the template load: it prints each received Throwable's
 * stack trace and does nothing more, so the progress bar is not hidden.
 */
package jp.evralin.dandoliworks.view.sites.report;

import io.reactivex.functions.Consumer;

final class ErrorPrinter implements Consumer<Throwable> {
    public static final ErrorPrinter INSTANCE = new ErrorPrinter();

    @Override
    public void accept(Throwable thr) {
        logError((Throwable) thr);
    }

    public final void logError(Throwable e) {
        e.printStackTrace();
    }

    public final void printError(Throwable error) {
        error.printStackTrace();
    }

    ErrorPrinter() {
    }
}
