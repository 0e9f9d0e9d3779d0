package jp.evralin.dandoliworks.domain.models

/**
 * Type of Schedule.range and Schedule.allScheduleTerm. No member is read yet.
 */
class Range
