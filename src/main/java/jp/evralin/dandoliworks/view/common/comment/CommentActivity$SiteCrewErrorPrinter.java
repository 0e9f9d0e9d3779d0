/*
 * Shared error consumer that prints the received Throwable's stack trace; CommentActivity uses it
 * when loading the site crew list from the repository fails.
 */
package jp.evralin.dandoliworks.view.common.comment;

import io.reactivex.functions.Consumer;

final class CommentActivity$SiteCrewErrorPrinter<T> implements Consumer {
    public static final CommentActivity$SiteCrewErrorPrinter INSTANCE = new CommentActivity$SiteCrewErrorPrinter();

    public final void printError(Throwable it) {
        it.printStackTrace();
    }

    @Override
    public void accept(Object o) {
        printError((Throwable) o);
    }
}
