/*
 * Shared RxJava error consumer that prints the stack trace of the Throwable it receives;
 * CommentActivity uses it as the error handler of its selection-subject subscription.
 */
package jp.evralin.dandoliworks.view.common.comment;

import io.reactivex.functions.Consumer;

final class CommentActivity$ListUpdateErrorPrinter<T> implements Consumer {
    public static final CommentActivity$ListUpdateErrorPrinter INSTANCE = new CommentActivity$ListUpdateErrorPrinter();

    public final void printError(Throwable it) {
        it.printStackTrace();
    }

    @Override
    public void accept(Object o) {
        printError((Throwable) o);
    }
}
