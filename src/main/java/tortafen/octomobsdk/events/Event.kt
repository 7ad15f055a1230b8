/*
 * A plain value holding one analytics event name and its optional payload.
 */
package tortafen.octomobsdk.events

data class Event (val eventName: String, val data : Any? = null)
