/*
 * Sends analytics events and user properties to Amplitude and Facebook, and to the game server for
 * level-ups and nickname entrances. Until TortaFen's analytic component reports ready, calls are
 * stored in two module-level lists instead. releaseStoredAnalyticData replays those lists through
 * the same entry points. AppsFlyer events go through a separate function that does not wait for
 * readiness.
 */
package tortafen.octomobsdk.events

import app.presenter.then
import android.os.Bundle
import app.api.TortaFenApi
import app.request.user.EntranceRequest
import app.request.user.LevelUpRequest
import app.core.props.UnitResponseSink
import app.core.props.UnitResponseSinkCoroutine
import app.core.props.UserProperty
import app.presenter.levelUpWithDefaults
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import org.json.JSONException
import org.json.JSONObject

// Buffered until analytics are ready
private val tempProperties = mutableListOf<UserProperty>()
private val tempEvents = mutableListOf<Event>()

/**
 * Properties are replayed before events.
 */
fun releaseStoredAnalyticData(){
	releaseTempProperties()
	releaseTempEvents()
}

private fun releaseTempProperties(){
	// The queue is emptied before the replay, so a call before readiness queues the entries again
	// rather than losing them.
	val properties = tempProperties.toList()
	tempProperties.clear()
	properties.forEach {
		setAnalyticUserProperty(it.property, it.value)
	}
}

private fun releaseTempEvents(){
	// Iterating a copy matters because a replay made while still not ready adds to tempEvents
	// during the loop.
	val events = tempEvents.toList()
	tempEvents.clear()
	events.forEach{
		sendAnalyticEvent(it.eventName, it.data)
	}
}

internal  fun setAnalyticUserProperty(property: String, value:Any? = null){
	if(!TortaFen.getInstance().analytic.isAnalyticReady()){
		tempProperties.add(UserProperty(property, value))
		return
	}

	if(PrefUser.amplitudeKey!=null){
		val identify = Identify()
		// Only Int values are written into the Identify, as for the level number that
		// GAME_LEVEL_UP passes.
		if (value is Int) identify.set(property, value)

		Amplitude.getInstance().identify(identify, true)
	}
}

internal fun sendAnalyticEvent(eventName :String, data : Any? = null){
	if(!TortaFen.getInstance().analytic.isAnalyticReady()){
		tempEvents.add(Event(eventName, data))
		return
	}

	// Every event that is sent right away goes to both trackers first, whatever its name.
	sendAmplitudeEvent(eventName, data)
	sendFacebookEvent(eventName, data)

	when(eventName){
		GAME_ON_ENTRANCE_WITH_NICKNAME -> {
			// The nickname is saved locally before the request is made, and only when a positive
			// game user GUID exists.
			if(data is String && PrefSession.gameUserGUID > 0) {
				PrefUser.userNikName = data
				TortaFenApi.withApi("https://core.") { api ->
					api.entrance(PrefGame.platform, PrefSession.gameUserGUID.toString(), EntranceRequest(data)).then(UnitResponseSinkCoroutine())
				}
			}
		}
		GAME_LEVEL_UP -> {
			if(data is Int && PrefSession.gameUserGUID > 0) {
				TortaFenApi.withApi("https://core.") { api ->
					api.levelUpWithDefaults(levelUpRequest = LevelUpRequest(data)).then(UnitResponseSink())
				}
			}
			// This runs even when the server call is skipped; for example, data 5 with GUID 0
			// still sets "game.levelUp" to 5.
			setAnalyticUserProperty(eventName, data)
		}
	}
}

internal fun sendAmplitudeEvent(eventName: String, data : Any? = null) {
	// Properties are keyed by the event name itself: ("game.levelUp", 3) becomes
	// {"game.levelUp":3}.
	val eventProperties : JSONObject = JSONObject()
	try {
		// A put failure is swallowed, so the event is still logged with whatever the object holds.
		eventProperties.put(eventName, data)
	} catch (e: JSONException) {
	}

	if(PrefUser.amplitudeKey!=null)
		Amplitude.getInstance().logEvent( eventName, eventProperties)
}

internal fun sendAppsflyerEvent(eventName : String, data : Any? = null){
	// The payload is keyed by the event name, as for Amplitude, and is sent with no readiness
	// check.
	AppsFlyerLib.getInstance().trackEvent(TortaFen.getInstance().application, eventName, mapOf(
			eventName to data
	))
}

/**
 * Created on the first Facebook event after SDK initialization and reused afterwards.
 */
internal var fbLogger : AppEventsLogger? = null

internal fun sendFacebookEvent(eventName: String, data: Any? = null) {
	// Events arriving before Facebook initializes are dropped here, not buffered.
	if(!FacebookSdk.isInitialized())
		return

	if (fbLogger == null) {
		fbLogger = AppEventsLogger.newLogger(TortaFen.getInstance().application)
	}
	// A level-up becomes the standard achieved-level event with the level as a string, and non-Int
	// level data logs nothing. Every other name is logged without its data.
	when (eventName) {
		GAME_LEVEL_UP -> {
			if(data is Int) {
				val params = Bundle()
				params.putString("fb_level", data.toString())
				fbLogger?.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params)
			}
		}
		else -> fbLogger?.logEvent(eventName)
	}
}

internal const val GAME_LEVEL_UP = "game.levelUp"
internal const val GAME_ON_ENTRANCE_WITH_NICKNAME = "game.entrance"
/**
 * Only GAME_LEVEL_UP and GAME_ON_ENTRANCE_WITH_NICKNAME get special handling in this file. Other
 * names are logged generically.
 */
internal const val BILLING_PURCHASE = "billing_purchase"
internal const val PROP_REFERER_BEGIN = "prop_referer_begin"
internal const val PROP_REFERER_CLICK = "prop_referer_click"
internal const val PROP_REFERER = "referer"
internal const val AUTH_ERROR = "auth_error"
internal const val BILLING_ERROR = "billing_error"
