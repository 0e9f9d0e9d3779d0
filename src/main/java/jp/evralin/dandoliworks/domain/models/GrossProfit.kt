package jp.evralin.dandoliworks.domain.models

// 粗利益
data class GrossProfit(
    var id: String
)
