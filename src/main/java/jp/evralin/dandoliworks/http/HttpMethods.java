/*
 * Defines four HTTP methods, each paired with a fixed integer code read through getCode; the
 * singleton INSTANCE holds no state.
 */
package jp.evralin.dandoliworks.http;

public final class HttpMethods {
    public static final HttpMethods INSTANCE = new HttpMethods();

    private HttpMethods() {

    }

    public enum HttpMethod {
        POST(1),
        PUT(2),
        GET(3),
        DELETE(4);

        private final int code;

        HttpMethod(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }
}
