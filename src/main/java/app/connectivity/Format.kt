package app.connectivity

/**
 * Stored settings are kept encrypted: format before storing, formatBack after reading.
 */
fun String.format(): String = AesCipher.encrypt(this)

/**
 * Reverses format; it expects text that format produced.
 */
fun String.formatBack(): String = AesCipher.decrypt(this)
