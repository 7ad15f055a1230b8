// Test helper: what the real Amplitude client has stored to upload (its events and identifies).
package com.amplitude.api

import org.json.JSONObject

object AmplitudeStore {
    /**
     * Placed in com.amplitude.api to reach the client's dbHelper; a null dbHelper gives an empty
     * list.
     */
    fun events(): List<JSONObject> = Amplitude.getInstance().dbHelper?.getEvents(-1, -1).orEmpty()
    fun identifies(): List<JSONObject> = Amplitude.getInstance().dbHelper?.getIdentifys(-1, -1).orEmpty()
}
