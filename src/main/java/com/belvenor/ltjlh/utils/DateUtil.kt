package com.belvenor.ltjlh.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** milliseconds (as text) to "yyyy-MM-dd HH:mm" */
    fun TimeYMDHM(millis: String): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis.toLong()))
}
