package tortafen.octomobsdk.ui.server

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import app.presenter.withConfigurationContext
import app.ui.webview.SdkWebView
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

internal class ServerWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
    defStyleRes: Int = 0
) : SdkWebView(withConfigurationContext(context), attrs, defStyle) {

    override fun getTAG() = "ServerWebView"

    /**
     * A getter rather than a stored value, so each load uses the current session key.
     */
    private val serverUrl
        get() = "https://core.${TortaFen.getInstance().baseUrl}" +
                "/api/v2/game-servers/window?session_key=${PrefSession.gameSessionKey}"

    lateinit var onServerSelected: (serverNo: Int) -> Unit

    override fun setParent(parentObject: Any?) {
        super.setParent(parentObject)
        configureSettings()
    }

    override fun onUrlLoading(url: String?) {
        if (url?.startsWith("server://") == true) {
            Uri.parse(url).let { uri ->
                val selectedServer: String = uri.host
                onServerSelected(selectedServer.toIntOrNull() ?: 0)
            }
        }
    }

    fun loadServerUrl() {
        loadUrl(serverUrl)
    }

}
