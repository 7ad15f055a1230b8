/*
 * Holds one VK user profile as read from `users.get`, with value equality and `Parcelable` support
 * so it can travel inside Android parcels. `equals` and `hashCode` both cover all ten fields. The
 * parcel layout is an int id, eight strings and one byte for `deactivated`. `writeToParcel` and
 * `VkUserCreator` must keep that exact order.
 */
package app.auth.vk

import android.os.Parcel
import android.os.Parcelable

class VkUser(
    val id: Int = 0, // User id
    val firstName: String = "", // User first name
    val lastName: String = "", // User last name
    val photo: String = "", // User photo
    val nickname: String = "", // user nickname
    val screenName: String = "", // user screenName
    val bdate: String = "", // user birthDate
    val city: String = "", // user city
    val photoMax: String = "", // user photoMax
    val deactivated: Boolean = false // deactivated
) : Parcelable {

    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * After the identity check, every field must match. Anything that is not a `VkUser` is never
     * equal.
     */
    override fun equals(other: Any?): Boolean =
        if (this === other) true else when (other) {
            is VkUser -> {
                id == other.id && firstName == other.firstName && lastName == other.lastName &&
                    photo == other.photo && nickname == other.nickname && screenName == other.screenName &&
                    bdate == other.bdate && city == other.city && photoMax == other.photoMax &&
                    deactivated == other.deactivated
            }
            else -> false
        }

    /**
     * Folds the fields in the same order as `equals`, multiplying by 31 each time, so equal users
     * get equal hashes. `deactivated` counts as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + photo.hashCode()
        result = 31 * result + nickname.hashCode()
        result = 31 * result + screenName.hashCode()
        result = 31 * result + bdate.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + photoMax.hashCode()
        result = 31 * result + (if (deactivated) 1 else 0)
        return result
    }

    override fun toString(): String = "VKUser(id=$id, firstName=$firstName, lastName=$lastName, photo=$photo, " +
        "nickname=$nickname, screen_name=$screenName, bdate=$bdate, city=$city, photo_max=$photoMax, " +
        "deactivated=$deactivated)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VkUser> = VkUserCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(photo)
        dest.writeString(nickname)
        dest.writeString(screenName)
        dest.writeString(bdate)
        dest.writeString(city)
        dest.writeString(photoMax)
        // A boolean is stored as byte 1 or 0. The creator reads any nonzero byte as true.
        dest.writeByte((if (deactivated) 1 else 0).toByte())
    }

    class VkUserCreator : Parcelable.Creator<VkUser> {
        /**
         * The `!!` calls throw if a null string was read. `writeToParcel` only writes the non-null
         * properties.
         */
        override fun createFromParcel(source: Parcel): VkUser? {
            return VkUser(
                id = source.readInt(),
                firstName = source.readString()!!,
                lastName = source.readString()!!,
                photo = source.readString()!!,
                nickname = source.readString()!!,
                screenName = source.readString()!!,
                bdate = source.readString()!!,
                city = source.readString()!!,
                photoMax = source.readString()!!,
                deactivated = source.readByte() != 0.toByte()
            )
        }

        /**
         * Returns `size` empty slots for the parcel framework to fill.
         */
        override fun newArray(size: Int): Array<VkUser?> = arrayOfNulls(size)
    }
}
