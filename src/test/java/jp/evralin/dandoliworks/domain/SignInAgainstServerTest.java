/*
 * Signs in through AuthRepository against the ApiServer and checks that an expired access token is
 * refreshed and the call retried. setUp starts the server and calls StandIn.answersOnTestThread
 * before each test. Every test blocks on the repository's Rx result. tearDown stops the server and
 * resets the RxAndroid hooks.
 */
package jp.evralin.dandoliworks.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.android.plugins.RxAndroidPlugins;
import jp.evralin.dandoliworks.domain.data.prefs.TokenPreferences;
import jp.evralin.dandoliworks.domain.repositories.AuthRepository;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;
import jp.evralin.dandoliworks.domain.repositories.response.LoginResponse;
import jp.evralin.dandoliworks.domain.repositories.response.ResponseDataWithError;
import jp.evralin.dandoliworks.support.StandIn;
import stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInAgainstServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.start(context);
        StandIn.answersOnTestThread();
    }

    @After
    public void tearDown() {
        server.stop();
        RxAndroidPlugins.reset();
    }

    /**
     * A new RepositoryProvider on each call, so no repository state is carried from one call to
     * the next.
     */
    private AuthRepository auth() {
        return new RepositoryProvider(context).authRepository();
    }

    @Test
    public void rightPasswordIssuesTokensAndWrongOneGivesTheMessage() {
        // The third argument is passed empty in both sign-ins.
        ResponseDataWithError<LoginResponse> ok = auth().login("demo", "password123", "").blockingGet();
        assertTrue(ok.getResult());
        // The data goes through a JSON tree into LoginResponse, so its token can be read whatever
        // runtime type getData returns.
        LoginResponse login = new Gson().fromJson(new Gson().toJsonTree(ok.getData()), LoginResponse.class);
        assertNotNull(login.getToken().getId_token());
        assertNotNull(login.getToken().getRefresh_token());

        ResponseDataWithError<LoginResponse> wrong = auth().login("demo", "nope", "").blockingGet();
        assertFalse(wrong.getResult());
        // A wrong password gives a false result and the server's message, with no exception.
        assertEquals("ログインIDまたはパスワードが正しくありません。", wrong.getMessage());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        ResponseDataWithError<LoginResponse> ok = auth().login("demo", "password123", "").blockingGet();
        LoginResponse login = new Gson().fromJson(new Gson().toJsonTree(ok.getData()), LoginResponse.class);
        // The profile call below reads these stored tokens.
        TokenPreferences.saveTokens(context, login.getToken().getId_token(), login.getToken().getRefresh_token());
        // Marks every issued access token as expired on the server, so the next authenticated call
        // fails until a refresh happens.
        server.store().expireAccessTokens();

        // The profile still arrives, because the refresh and the retried call both happened inside
        // the same call.
        assertNotNull(new RepositoryProvider(context).profileRepository().getProfile().blockingFirst());
        assertNotEquals(login.getToken().getId_token(), TokenPreferences.getAccessToken(context));
        // Both stored tokens differ from the sign-in pair, so the refresh saved a new access token
        // and a new refresh token.
        assertNotEquals(login.getToken().getRefresh_token(), TokenPreferences.getRefreshToken(context));
    }
}
