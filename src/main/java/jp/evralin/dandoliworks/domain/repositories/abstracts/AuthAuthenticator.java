/*
 * OkHttp authenticator that, when a response asks for authentication, fetches a refreshed token
 * through the repository provider and replays the original request with a Bearer Authorization
 * header.
 */
package jp.evralin.dandoliworks.domain.repositories.abstracts;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.Authenticator;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

/**
 * 認証
 * リクエストに認証トークンを追加する
 */

public final class AuthAuthenticator implements Authenticator {
    private final Context context;

    public AuthAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // A new RepositoryProvider is built from the stored context on every call, and
        // refreshToken finishes before the retried request is built.
        String token = new RepositoryProvider(context).authRepository().refreshToken();
        // header() replaces any existing Authorization value instead of adding a second one.
        return response.request().newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
