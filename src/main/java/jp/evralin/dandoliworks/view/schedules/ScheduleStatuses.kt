package jp.evralin.dandoliworks.view.schedules

/**
 * The choices of a schedule item's status and confirmation status: the codes the server takes
 * (settings schedule_statuses and schedule_confirm_statuses) with their labels.
 */
class ScheduleStatuses {
    enum class ScheduleStatus(val value: Int, val label: String) {
        WORK_IN_PROGRESS(1, "未着手"),
        NO(2, "作業中"),
        DURING(3, "中断"),
        DONE(4, "作業完了"),
        COMPLETE(5, "完了確認済")
    }

    enum class ConfirmStatus(val value: Int, val label: String) {
        PENDING(0, "未確定"),
        CONFIRM(1, "確定")
    }
}
