/*
 * Gson type token for parsing a JSON object into an untyped Map<String, ? extends Object>.
 */
package app.model.raw;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class RawMapToken extends TypeToken<Map<String,? extends Object>>{}
