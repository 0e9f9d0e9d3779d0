package jp.evralin.dandoliworks.view.sites.report;

import io.reactivex.functions.Consumer;

/**
 * Rx error consumer that prints the stack trace and swallows the error.
 */
final class ErrorPrinter implements Consumer {
    public static final ErrorPrinter INSTANCE;

    public final void printError(Throwable error) {
        error.printStackTrace();
    }

    static {
        INSTANCE = new ErrorPrinter();
    }

    @Override
    public void accept(Object value) {
        // The value is expected to be a Throwable. Anything else throws ClassCastException here.
        this.printError((Throwable) value);
    }
}
