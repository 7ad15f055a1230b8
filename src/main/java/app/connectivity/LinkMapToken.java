/*
 * Gson type token that captures Map<String, ? extends LocalesResponse>, so a JSON object can be
 * parsed into that generic map.
 */
package app.connectivity;

import app.billing.locale.LocalesResponse;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class LinkMapToken extends TypeToken<Map<String,? extends LocalesResponse>>{}
