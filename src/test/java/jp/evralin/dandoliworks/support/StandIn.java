package jp.evralin.dandoliworks.support;

import android.content.Context;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import stubs.server.ApiServer;

/** Starts the API stand-in on a free port of this machine and points the app's setting at it. */
public final class StandIn {
    private StandIn() {
    }

    public static ApiServer start(Context context) {
        ApiServer server = ApiServer.start(0);
        TokenPreferences.getPreferences(context).edit()
                .putString(RepositoryProvider.BASE_URL_KEY, server.baseUrl()).commit();
        return server;
    }

    /** Repository-level tests read answers on the test thread instead of the main looper. */
    public static void answersOnTestThread() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }
}
