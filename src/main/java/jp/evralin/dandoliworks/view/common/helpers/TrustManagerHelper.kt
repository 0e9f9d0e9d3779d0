package jp.evralin.dandoliworks.view.common.helpers

import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The platform's default X.509 trust manager, the one TLSSocketFactory's default SSL context
 * uses, for OkHttp's sslSocketFactory(factory, trustManager).
 */
object TrustManagerHelper {
    fun trustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }
}
