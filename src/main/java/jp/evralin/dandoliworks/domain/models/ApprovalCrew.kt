package jp.evralin.dandoliworks.domain.models

/**
 * One crew of an inspection's approval route. No member is read yet.
 */
class ApprovalCrew
