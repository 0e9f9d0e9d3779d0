package jp.evralin.dandoliworks.view.common.helpers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Holds no state, so the single shared INSTANCE can serve every client it is added to.
 */
final class UserAgentInterceptor implements Interceptor {
	public static final UserAgentInterceptor INSTANCE = new UserAgentInterceptor();

	// Sends every request with a fixed User-Agent header
	@Override
	public final Response intercept(Interceptor.Chain chain) throws IOException {
		return chain.proceed(chain.request().newBuilder()
				.header("User-Agent", "android-native")
				.build());
	}
}
