package app.connectivity

import android.os.AsyncTask
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Starts itself on construction, so creating an instance is enough to run the check once.
 */
internal class InternetChecker(val onResult: (Boolean) -> Unit) :
    AsyncTask<Void, Void, Boolean>() {

    private companion object {
        /**
         * Reachability is tested with a TCP connect to this address and port: 8.8.8.8:53 unless the
         * system properties tortafen.internetCheck.host and .port name another.
         */
        val host: String get() = System.getProperty("tortafen.internetCheck.host", "8.8.8.8")
        val port: Int get() = Integer.getInteger("tortafen.internetCheck.port", 53)
        /**
         * Connect timeout in milliseconds.
         */
        const val timeout = 1500
    }

    init {
        execute()
    }

    /**
     * Any IOException, including a timeout, counts as no connection.
     */
    override fun doInBackground(vararg voids: Void): Boolean {
        return try {
            val sock = Socket()
            val socketAddress = InetSocketAddress(host, port)
            sock.use { it.connect(socketAddress, timeout) }
            true
        } catch (ignored: IOException) {
            false
        }
    }

    /**
     * Runs on the main thread, so onResult may touch the UI.
     */
    override fun onPostExecute(result: Boolean) {
        onResult(result)
    }
}
