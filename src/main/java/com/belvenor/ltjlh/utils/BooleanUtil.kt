package com.belvenor.ltjlh.utils

import java.io.File

object BooleanUtil {
    fun isFileExitFile(path: String): Boolean = File(path).exists()

    /** the paths of the files in a folder */
    fun getFilesAllName(path: String): List<String> =
        File(path).listFiles()?.filter { it.isFile }?.map { it.path } ?: emptyList()
}
