package com.belvenor.ltjlh.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.net.Inet4Address
import java.net.NetworkInterface

/** The device's identifiers for the payment's terminal info. */
object MacUtil {

    /** the device id Android lets an app read (the IMEI itself is closed to apps) */
    @SuppressLint("HardwareIds")
    fun getIMEI(ctx: Context): String =
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getMac(ctx: Context): String {
        val wlan = NetworkInterface.getNetworkInterfaces()?.toList()?.firstOrNull { it.name == "wlan0" }
        // The fixed address is returned when there is no wlan0 interface or it gives no hardware
        // address.
        val address = wlan?.hardwareAddress ?: return "02:00:00:00:00:00"
        // Each byte becomes two lowercase hex digits joined by colons, e.g. bytes 0x0a,0xff give
        // "0a:ff".
        return address.joinToString(":") { "%02x".format(it) }
    }

    @SuppressLint("HardwareIds")
    @Suppress("DEPRECATION")
    fun getSerialNumber(): String = Build.SERIAL ?: Build.UNKNOWN

    fun getUniquePsuedoID(): String {
        // Appends the last digit of each field's length; a BRAND of "google" (length 6) adds "6".
        val id = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10
        // Both halves come from hash codes of build data, so devices with the same build values
        // get the same UUID.
        return java.util.UUID(id.hashCode().toLong(), Build.FINGERPRINT.hashCode().toLong()).toString()
    }

    /**
     * Walks every interface's addresses and takes the first non-loopback IPv4 one.
     */
    fun getlocalIp(): String =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: "127.0.0.1"
}
