package jp.evralin.dandoliworks.viewmodel;

/**
 * File manager search conditions. The code goes out as the request code and the "type" extra of
 * the selection screen; codes run from 1, so a missing extra (0) matches none.
 */
public enum FilterType {
        CREATOR(1),
        SHARE(2),
        CATEGORY(3),
        TAG(4);

        private final int code;

        private FilterType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
}
