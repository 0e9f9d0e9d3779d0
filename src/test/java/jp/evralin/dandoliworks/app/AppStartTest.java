package jp.evralin.dandoliworks.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.App;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.LoginResponse;
import jp.evralin.dandoliworks.support.StandIn;
import jp.evralin.dandoliworks.viewmodel.AppConfigViewModel;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        StandIn.answersOnTestThread();
        Object data = new RepositoryProvider(app).authRepository().login("demo", "password123", "").blockingGet().getData();
        // getData is typed as Object, so a round trip through a Gson JSON tree turns it into a
        // LoginResponse.
        LoginResponse login = new Gson().fromJson(new Gson().toJsonTree(data), LoginResponse.class);
        TokenPreferences.saveTokens(app, login.getToken().getId_token(), login.getToken().getRefresh_token());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears any scheduler hooks set on RxAndroidPlugins during the test, so the next test
        // starts with the default main-thread scheduler.
        RxAndroidPlugins.reset();
    }

    /** The view model a screen gets, wired the way screens wire it. */
    private AppConfigViewModel screenViewModel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppConfigViewModel vm = ViewModelProviders.of(activity).get(AppConfigViewModel.class);
        // The same activity must yield the same instance, which is what lets a screen and its
        // fragments share one view model.
        assertSame(vm, ViewModelProviders.of(activity).get(AppConfigViewModel.class));
        // Repositories come from the App's component, as they do for a screen.
        App.getAppComponent().inject(vm);
        return vm;
    }

    @Test
    public void appFromTheManifestBuildsItsComponentAndViewModelsGetTheirRepositoriesFromIt() {
        assertTrue(app instanceof App);
        assertSame(app, App.getInstance());
        assertNotNull(App.getAppComponent());

        AppConfigViewModel vm = screenViewModel();
        assertTrue(vm.loadAppConfig("sites", null).blockingFirst());
        assertNotNull(vm.getCachedConfig("sites", null));
    }

    @Test
    public void configIsCachedPerAppNameAndUnknownNamesAreRefused() {
        AppConfigViewModel vm = screenViewModel();
        assertTrue(vm.loadAppConfig("sites", null).blockingFirst());
        assertNull(vm.getCachedConfig("profiles", null));

        // With the server's configs gone, "sites" still comes from the cache; "profiles" must ask.
        for (JsonObject c : server.store().list("appconfigs")) server.store().remove("appconfigs", c.get("id").getAsInt());
        assertTrue(vm.loadAppConfig("sites", null).blockingFirst());
        // blockingFirst rethrows the stream's error as a RuntimeException, and the failed load
        // leaves nothing cached for that name.
        assertThrows(RuntimeException.class, () -> vm.loadAppConfig("profiles", null).blockingFirst());
        assertNull(vm.getCachedConfig("profiles", null));

        assertFalse(vm.loadAppConfig("weather", null).blockingFirst());
        // Of the five names checked, only sites is cached: profiles failed and weather was
        // refused.
        assertEquals(1, countCached(vm));
    }

    private static int countCached(AppConfigViewModel vm) {
        int n = 0;
        for (String name : new String[]{"sites", "profiles", "filemanagers", "notifications", "weather"})
            if (vm.getCachedConfig(name, null) != null) n++;
        return n;
    }
}
