package com.belvenor.ltjlh.utils

import java.math.BigDecimal

object StringUtil {
    /** money text without trailing zeros: "29.90" -> "29.9", "30.00" -> "30" */
    fun ifMoney(money: String): String =
        BigDecimal(money).stripTrailingZeros().toPlainString()
}
