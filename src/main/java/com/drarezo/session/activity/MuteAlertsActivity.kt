/*
 * Settings screen with one switch for mute alerts and a label built from the app name about the PC
 * client being online. It listens for online-status changes and closes itself, with a fade, when
 * the PC client goes offline.
 */
package com.drarezo.session.activity

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.api.manager.SettingManager
import com.drarezo.util.AppUtils
import com.drarezo.widget.SettingOptionView
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R

class MuteAlertsActivity : McBaseActivity(), OnlineStatusListener {

  override fun isSupportSwipeBack(): Boolean {
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.p_session_activity_mute_alerts)

    // Registers this activity for pcChange callbacks, bound to its lifecycle.
    MIMClient.listener(this).lifecycle(lifecycle).register()

    // The switch shows the opposite of isMuteAlerts, so checked means alerts are on; the listener
    // stores the inverse back.
    findViewById<SettingOptionView>(R.id.option_mute_alerts).setChecked(!SettingManager.get().isMuteAlerts)
    findViewById<SettingOptionView>(R.id.option_mute_alerts).setOnCheckedChangeListener { buttonView, isChecked ->
      SettingManager.get().isMuteAlerts = isChecked.not()
    }
    val pcLogin = findViewById<AppCompatTextView>(R.id.pc_login)
    pcLogin.text = context.getString(R.string.p_session_pc_is_online, AppUtils.getAppName(context))
  }

  override fun pcChange(isOnline: Boolean) {
    if (isOnline.not()) {
      // PC client went offline: close this screen
      finish()
    }
  }

  override fun finish() {
    super.finish()
    // Fades this screen out on closing, with no enter animation for the screen beneath.
    overridePendingTransition(0, android.R.anim.fade_out)
  }
}
