// Stand-in for the VK SDK's API request: a method, its parameters, and the parse of its reply.
package com.vk.api.sdk.requests

import org.json.JSONObject

abstract class VKRequest<T>(val method: String) {
    val params = linkedMapOf<String, String>()

    fun addParam(name: String, value: String) {
        params[name] = value
    }

    abstract fun parse(r: JSONObject): T
}
