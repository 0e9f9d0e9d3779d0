package jp.evralin.dandoliworks.domain.models

/**
 * Type of SsMeta.actions. No member is read yet.
 */
class Actions
