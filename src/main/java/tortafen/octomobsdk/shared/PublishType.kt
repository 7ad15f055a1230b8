/*
 * Enumerates three publish targets: Google, standalone and Huawei.
 */
package tortafen.octomobsdk.shared

enum class PublishType {GOOGLE, STANDALONE, HUAWEI }
