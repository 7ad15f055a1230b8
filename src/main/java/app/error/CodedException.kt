/*
 * IOException that carries its message plus an optional, mutable numeric code, which defaults to
 * null.
 */
package app.error

import java.io.IOException

open class CodedException(
    message: String,
    var code: Int? = null
) : IOException(message)
