/*
 * Reacts to a fetched list of support requests by posting a diagnostic comment to each ticket
 * whose id is not yet stored in PrefSupport. For each such ticket it starts a coroutine that
 * builds a plain-text report from stored game, user and device values, pairs it with the ticket id
 * and sends it through the misc API. Only a successful update records the id. Listing errors
 * change nothing.
 */
package app.support

import app.presenter.then
import app.presenter.thenApi
import app.api.TortaFenApi
import app.device.DeviceInfo
import app.device.DeviceInfoType
import app.request.support.ZendeskTicketUpdateRequest
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import java.util.Locale
import zendesk.support.Request

/**
 * The type argument is nullable, so onSuccess has to cope with a null list as well as an empty
 * one.
 */
internal class RequestListCallback : ZendeskCallback<List<Request>?>() {
    override fun onSuccess(input: List<Request>?) {
        // A null list ends the call at once, with no tickets touched and nothing sent.
        val list = input ?: return

        for (request in list) {
            // Requests without an id are skipped, since the id is both the update target and the
            // key stored in PrefSupport.
            val requestId = request.id ?: continue

            // Send system comment
            // Ids stored in PrefSupport mark tickets already commented on, so each ticket gets the
            // comment at most once across calls.
            if (!PrefSupport.zendeskReqsIDsWithSysComment.contains(requestId)) {
                // Each pending ticket gets its own coroutine, so onSuccess returns without waiting
                // for any network call, and updates for several tickets may run at the same time.
                GlobalScope.async {
                    TortaFenApi.withApi("https://misc.") { api ->
                        val app = TortaFen.getInstance().application

                        // Any exception while reading preferences or device values is caught
                        // inside this block, so the ticket still gets a comment, only with a fixed
                        // fallback text instead of the report.
                        val systemComment = run {
                            try {
                                val defaultLocale = Locale.getDefault()

                                // The raw string is not trimmed, so it keeps its leading newline
                                // and trailing blank lines; keys start at column 0, so each report
                                // line reads as Key = value with no indentation.
                                return@run """
Platform Name = Android
BundleID = ${app.packageName}
SDK version = 1.2.6
Publish type = ${PrefGame.publishType.name}

User email = ${PrefUser.email}
User game current nikname = ${PrefUser.userNikName}
Current server ID = ${TortaFen.getInstance().serverID}
Internal Client ID = ${PrefUser.internalClientId}

Auth type = ${PrefUser.platform}
User social id = ${PrefUser.userIdSocial}
User social nikname = ${PrefUser.userNikNameSocial}
User social profile picture = ${PrefUser.profilePicture}
User social age = ${PrefUser.age}
User social gender = ${PrefUser.gender}
User social birthday = ${PrefUser.birthday}

Advertising Id = ${PrefUser.adverstingClientId}

System Language = ${defaultLocale.displayLanguage}
User selected language = ${PrefGame.currentLang}

DEVICE_SYSTEM_NAME = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_SYSTEM_NAME)}
DEVICE_VERSION = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_VERSION)}
DEVICE_SYSTEM_VERSION = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_SYSTEM_VERSION)}
DEVICE_TOKEN = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_TOKEN)}
DEVICE_NAME = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_NAME)}
DEVICE_UUID = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_UUID)}
DEVICE_MANUFACTURE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_MANUFACTURE)}
DEVICE_LANGUAGE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_LANGUAGE)}
DEVICE_LOCAL_COUNTRY_CODE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_LOCAL_COUNTRY_CODE)}

DEVICE_TIME_ZONE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_TIME_ZONE)}
DEVICE_CURRENT_YEAR = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_CURRENT_YEAR)}
DEVICE_CURRENT_DATE_TIME = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_CURRENT_DATE_TIME)}
DEVICE_CURRENT_DATE_TIME_ZERO_GM = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_CURRENT_DATE_TIME_ZERO_GMT)}
DEVICE_HARDWARE_MODEL = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_HARDWARE_MODEL)}
DEVICE_NUMBER_OF_PROCESSORS = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_NUMBER_OF_PROCESSORS)}
    
DEVICE_NETWORK = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_NETWORK)}
DEVICE_NETWORK_TYPE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_NETWORK_TYPE)}
DEVICE_IP_ADDRESS_IPV4 = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_IP_ADDRESS_IPV4)}
DEVICE_IP_ADDRESS_IPV6 = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_IP_ADDRESS_IPV6)}
DEVICE_MAC_ADDRESS = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_MAC_ADDRESS)}

DEVICE_TOTAL_MEMORY = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_TOTAL_MEMORY)}
DEVICE_FREE_MEMORY = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_FREE_MEMORY)}
DEVICE_USED_MEMORY = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_USED_MEMORY)}

DEVICE_IN_INCH = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_IN_INCH)}
DEVICE_TOTAL_DISK_SIZE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_TOTAL_DISK_SIZE)}
DEVICE_FREE_DISK_SIZE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_FREE_DISK_SIZE)}
DEVICE_USED_DISK_SIZE = ${DeviceInfo.getValue(app, DeviceInfoType.DEVICE_USED_DISK_SIZE)}


"""
                            } catch(ex: Exception) {
                                // Example: if DeviceInfo.getValue throws for one key, the whole
                                // report is replaced by this string, not just that entry.
                                return@run "something goes wrong"
                            }
                        }

                        // The request pairs the ticket id with the comment text built above.
                        val requestBody = ZendeskTicketUpdateRequest(
                                id = requestId,
                                comment = systemComment
                        )

                        // The id is recorded only in the success branch; on failure
                        // PrintStackTraceHandler prints the error and the id stays unrecorded, so
                        // the same ticket is tried again when the next list arrives.
                        api.updateTicket(requestBody).thenApi({
                            PrefSupport.zendeskReqsIDsWithSysComment.add(requestId)
                        }, PrintStackTraceHandler)
                    }
                }.then {}
            }
        }
    }

    /**
     * A failed list fetch posts no comment and leaves PrefSupport as it was.
     */
    override fun onError(response: ErrorResponse?) {
        // DO NOTHING
    }
}
