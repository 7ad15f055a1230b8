/*
 * Pairs a user property name with its value, which may be null.
 */
package app.core.props

data class UserProperty(
    val property: String,
    val value: Any?
)
