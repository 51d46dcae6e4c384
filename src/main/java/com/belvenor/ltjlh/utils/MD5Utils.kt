package com.belvenor.ltjlh.utils

import java.util.TreeMap

object MD5Utils {
    /** the map's entries sorted by key, as a signature wants them */
    fun sortMap(map: Map<String, String>): Map<String, String> = TreeMap(map)
}
