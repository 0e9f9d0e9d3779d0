package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.R;

/**
 * Inspection approval states. The code is the approval_status the server sends and also the
 * index of the state's name in the sites config list siteInspectionApprovalStatus.
 */
public enum ApprovalStatus {
        UN_APPLIED(0, R.color.dndNormalGray),
        APPLYING(1, R.color.dndNormalBlue),
        APPROVED(2, R.color.colorPrimary),
        REMAND(3, R.color.DndHighLight);

        private final int code;
        private final int colorRes;

        private ApprovalStatus(int code, int colorRes) {
            this.code = code;
            this.colorRes = colorRes;
        }

        public final int getCode() {
            return this.code;
        }

        public final int getColorRes() {
            return this.colorRes;
        }
}
