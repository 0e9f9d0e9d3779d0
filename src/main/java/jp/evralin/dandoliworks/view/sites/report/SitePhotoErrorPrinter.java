/*
 * Error callback for the photo category load: it prints each Throwable's stack trace and takes no
 * other action, so nothing on screen changes.
 */
package jp.evralin.dandoliworks.view.sites.report;

import io.reactivex.functions.Consumer;

final class SitePhotoErrorPrinter implements Consumer<Throwable> {
    public static final SitePhotoErrorPrinter INSTANCE = new SitePhotoErrorPrinter();

    @Override
    public void accept(Throwable thr) {
        logError((Throwable) thr);
    }

    public final void logError(Throwable e) {
        e.printStackTrace();
    }

    SitePhotoErrorPrinter() {
    }
}
