// Stand-in for Firebase's RemoteMessage (firebase-messaging is not served here): a push's data.
package com.google.firebase.messaging

class RemoteMessage private constructor(val data: Map<String, String>) {
  class Builder(to: String) {
    private var data = emptyMap<String, String>()

    fun setData(data: Map<String, String>) = apply { this.data = data.toMap() }

    fun build() = RemoteMessage(data)
  }
}
