/*
 * Index 0 stores a non-null user as current, ignoring null; any other index only registers the
 * push token.
 */
package app.garvarex.client

import app.garvarex.VoypApplication
import app.garvarex.data.model.VoypUser

class UserUpdateCallback(val application: VoypApplication, val index: Int) : (VoypUser?) -> Unit {
  override fun invoke(user: VoypUser?) {
    when (index) {
      0 -> {
        if (user != null) {
          application.currentUser = user
        }
      }
      else -> {
        application.registerPushToken()
      }
    }
  }
}
