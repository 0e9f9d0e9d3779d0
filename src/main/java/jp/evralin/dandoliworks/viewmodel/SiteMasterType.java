/*
 * Lists six kinds of site master, each with a fixed integer code from 1 to 6 that getCode returns.
 */
package jp.evralin.dandoliworks.viewmodel;

public enum SiteMasterType {
        SITE_MANAGER(1),
        SITE_SUB_MANAGER(2),
        PARTNER(3),
        SITE_STATUS(4),
        SITE_TYPE(5),
        OFFICE(6);

        private final int code;

        private SiteMasterType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
}
