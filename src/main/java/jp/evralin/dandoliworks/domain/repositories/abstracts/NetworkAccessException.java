/*
 * IOException subtype that keeps its own message field and returns it from getMessage in place of
 * the superclass message.
 */
package jp.evralin.dandoliworks.domain.repositories.abstracts;

import java.io.IOException;

/**
 * ネットワークアクセス例外
 */
public final class NetworkAccessException extends IOException {
    private String message;

    public NetworkAccessException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
