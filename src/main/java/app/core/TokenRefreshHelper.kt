/*
 * Refreshing only calls TokenHelper.init(), ignoring the activity; resetting does nothing.
 */
package app.core

import androidx.fragment.app.FragmentActivity
import com.drarezo.TokenHelper

object TokenRefreshHelper {

    fun refreshToken(fragmentActivity: FragmentActivity) {
        TokenHelper.init()
    }

    fun onReset() {}
}
