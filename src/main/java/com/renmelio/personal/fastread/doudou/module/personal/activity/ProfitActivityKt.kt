/*
 * Formats a fen amount as a one-decimal yuan string, switching to 万元 for large sums.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

data class RMBYuan(var total: String = "", var unit: String = "元")

/**
 * 金额单位转换 分-元   元-万
 */
fun formatYuan(unitFen: Int): RMBYuan {
    val yuan = RMBYuan()
    /**
     * 250,000,000 fen gives 25000, shown as 250.0 万元.
     */
    var point = if (unitFen > 1_00000000) {
        yuan.unit = "万元"
        unitFen / 10000
    } else {
        unitFen
    }
    yuan.total = String.format("%1$.1f", point / 100f)
    return yuan
}
