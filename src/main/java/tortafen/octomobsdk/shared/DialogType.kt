/*
 * Lists the two dialog styles, BASIC and FANCY.
 */
package tortafen.octomobsdk.shared

enum class DialogType {
    BASIC,
    FANCY
}
