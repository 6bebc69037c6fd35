/*
 * Holds an access token string with an application id as a serializable value; any token that
 * Utility.isNullOrEmpty flags is stored as null. Java serialization writes the nested a_2 proxy in
 * its place through writeReplace, and the proxy's readResolve builds a fresh outer object, so the
 * outer class's own fields are never written.
 */
package com.facebook.e0

import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.internal.Utility
import java.io.ObjectStreamException
import java.io.Serializable

class a(token: String?, applicationId: String) : Serializable {

    private val c: String = applicationId
    private val b: String? = if (Utility.isNullOrEmpty(token)) null else token

    constructor(accessToken: AccessToken) : this(accessToken.token, FacebookSdk.getApplicationId())

    @Throws(ObjectStreamException::class)
    private fun writeReplace(): Any {
        return a_2(b, c)
    }

    fun a(): String? {
        return b
    }

    fun b(): String {
        return c
    }

    override fun equals(other: Any?): Boolean {
        if (other !is a) return false
        return Utility.areObjectsEqual(other.b, this.b) &&
                Utility.areObjectsEqual(other.c, this.c)
    }

    override fun hashCode(): Int {
        // A null token adds 0, so the hash comes from the application id alone.
        return (b?.hashCode() ?: 0) xor c.hashCode()
    }

    class a_2(b: String?, appId: String) : Serializable {

        private val b: String? = b
        private val c: String = appId

        @Throws(ObjectStreamException::class)
        private fun readResolve(): Any {
            return a(b, c)
        }
    }
}
