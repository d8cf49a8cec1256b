/*
 * Starts a user search by passing the fragment and optional user to SearchEnv.call.
 */
package app.search.launcher

import com.drarezo.base.BaseFragment
import com.drarezo.search.SearchEnv
import com.branoro.model.OrganizationUser

object SearchLauncher {

  @JvmStatic
  fun startUserSearch(fragment: BaseFragment, user: OrganizationUser?) {
    SearchEnv.call(fragment, user)
  }

}
