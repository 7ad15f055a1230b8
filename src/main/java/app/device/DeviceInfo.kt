/*
 * Reads device, locale, clock, network, memory and storage details as strings, one value per
 * DeviceInfoType. getValue wraps read so that a null result or any exception becomes "unknown".
 * Inside read, memory, disk, network and address sources are lazy, so each request touches only
 * the source it needs.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.sqrt

/**
 * Each constant selects one branch of read's when expression, which covers all of them.
 */
enum class DeviceInfoType {
    DEVICE_SYSTEM_NAME, DEVICE_VERSION, DEVICE_SYSTEM_VERSION, DEVICE_TOKEN, DEVICE_NAME, DEVICE_UUID,
    DEVICE_MANUFACTURE, DEVICE_LANGUAGE, DEVICE_LOCAL_COUNTRY_CODE, DEVICE_TIME_ZONE, DEVICE_CURRENT_YEAR,
    DEVICE_CURRENT_DATE_TIME, DEVICE_CURRENT_DATE_TIME_ZERO_GMT, DEVICE_HARDWARE_MODEL, DEVICE_NUMBER_OF_PROCESSORS,
    DEVICE_NETWORK, DEVICE_NETWORK_TYPE, DEVICE_IP_ADDRESS_IPV4, DEVICE_IP_ADDRESS_IPV6, DEVICE_MAC_ADDRESS,
    DEVICE_TOTAL_MEMORY, DEVICE_FREE_MEMORY, DEVICE_USED_MEMORY, DEVICE_IN_INCH, DEVICE_TOTAL_DISK_SIZE,
    DEVICE_FREE_DISK_SIZE, DEVICE_USED_DISK_SIZE
}

/**
 * This device's details for support requests; a value that can't be read is "unknown".
 */
object DeviceInfo {
    /**
     * Any exception ends here, for example a SecurityException when a permission the source needs
     * is missing.
     */
    fun getValue(context: Context, type: DeviceInfoType): String = try {
        read(context, type) ?: "unknown"
    } catch (e: Exception) {
        "unknown"
    }

    private fun read(context: Context, type: DeviceInfoType): String? {
        // Each source is read only by the values that need it.
        val memory by lazy {
            ActivityManager.MemoryInfo().also {
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
            }
        }
        val disk by lazy { StatFs(Environment.getDataDirectory().path) }
        val network by lazy { (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo }
        val addresses by lazy { NetworkInterface.getNetworkInterfaces().toList().filter { !it.isLoopback }.flatMap { it.inetAddresses.toList() } }
        return when (type) {
            DeviceInfoType.DEVICE_SYSTEM_NAME -> "Android"
            DeviceInfoType.DEVICE_VERSION -> Build.VERSION.RELEASE
            DeviceInfoType.DEVICE_SYSTEM_VERSION -> Build.VERSION.SDK_INT.toString()
            DeviceInfoType.DEVICE_TOKEN -> Build.FINGERPRINT
            DeviceInfoType.DEVICE_NAME -> Build.DEVICE
            DeviceInfoType.DEVICE_UUID -> Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            DeviceInfoType.DEVICE_MANUFACTURE -> Build.MANUFACTURER
            DeviceInfoType.DEVICE_LANGUAGE -> Locale.getDefault().language
            DeviceInfoType.DEVICE_LOCAL_COUNTRY_CODE -> Locale.getDefault().country
            DeviceInfoType.DEVICE_TIME_ZONE -> TimeZone.getDefault().id
            DeviceInfoType.DEVICE_CURRENT_YEAR -> Calendar.getInstance().get(Calendar.YEAR).toString()
            // Uses the device's own time zone; the next branch uses the same format fixed to GMT.
            DeviceInfoType.DEVICE_CURRENT_DATE_TIME -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            DeviceInfoType.DEVICE_CURRENT_DATE_TIME_ZERO_GMT -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
            DeviceInfoType.DEVICE_HARDWARE_MODEL -> Build.MODEL
            DeviceInfoType.DEVICE_NUMBER_OF_PROCESSORS -> Runtime.getRuntime().availableProcessors().toString()
            // A null active network gives null, which getValue turns into "unknown".
            DeviceInfoType.DEVICE_NETWORK -> network?.typeName
            DeviceInfoType.DEVICE_NETWORK_TYPE -> network?.subtypeName
            DeviceInfoType.DEVICE_IP_ADDRESS_IPV4 -> addresses.firstOrNull { it is Inet4Address }?.hostAddress
            DeviceInfoType.DEVICE_IP_ADDRESS_IPV6 -> addresses.firstOrNull { it is Inet6Address }?.hostAddress
            // Takes the first interface that reports a hardware address and prints each byte as
            // two upper-case hex digits joined by colons. For example, bytes 0x0A and 0xFF give
            // "0A:FF".
            DeviceInfoType.DEVICE_MAC_ADDRESS -> NetworkInterface.getNetworkInterfaces().toList()
                .firstNotNullOfOrNull { it.hardwareAddress }?.joinToString(":") { "%02X".format(it) }
            DeviceInfoType.DEVICE_TOTAL_MEMORY -> memory.totalMem.toString()
            DeviceInfoType.DEVICE_FREE_MEMORY -> memory.availMem.toString()
            // Used memory is total minus available, in bytes.
            DeviceInfoType.DEVICE_USED_MEMORY -> (memory.totalMem - memory.availMem).toString()
            // Pixels divided by dpi give inches on each axis. For example, 1080 px at 400 dpi is
            // 2.7 in and 2340 px at 400 dpi is 5.85 in, and sqrt(7.29 + 34.2225) ≈ 6.44 prints as
            // "6.4". Locale.US keeps the dot as the decimal separator.
            DeviceInfoType.DEVICE_IN_INCH -> context.resources.displayMetrics.let {
                "%.1f".format(Locale.US, sqrt((it.widthPixels / it.xdpi).let { w -> w * w } + (it.heightPixels / it.ydpi).let { h -> h * h }))
            }
            // Sizes come from StatFs on the data directory, in bytes.
            DeviceInfoType.DEVICE_TOTAL_DISK_SIZE -> disk.totalBytes.toString()
            DeviceInfoType.DEVICE_FREE_DISK_SIZE -> disk.availableBytes.toString()
            DeviceInfoType.DEVICE_USED_DISK_SIZE -> (disk.totalBytes - disk.availableBytes).toString()
        }
    }
}
