/*
 * Extends the Zoom SDK meeting screen with extra controls gathered behind a "more" button, and
 * listens to meeting, in-meeting, sharing and live-stream events to keep those controls current.
 * onCreate registers the listeners, binds views, builds two dialogs and starts a one-second
 * watcher. Each time the meeting is joined or the host changes, meetingStatusChangeUpdate works
 * out which controls to offer and fires backend requests for stream settings, binding status and
 * remaining concurrency time; refreshBtnStatus then decides whether the "more" button shows. Every
 * visibility choice lands in the five-slot btnisShowArrrayList, which showAllButtonWindow reads
 * whenever it builds the popup. RxJava delivers network results on the main thread before they
 * touch views, and onDestroy removes the listeners and pending handler tasks.
 */
package meeting.confcloud.cn.bizaudiosdk.activity

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.PopupWindowCompat

import butterknife.ButterKnife

import com.google.android.material.snackbar.Snackbar

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import meeting.confcloud.cn.bizaudiosdk.AudioServers
import meeting.confcloud.cn.bizaudiosdk.BizVideoService
import meeting.confcloud.cn.bizaudiosdk.BizconfConstant
import meeting.confcloud.cn.bizaudiosdk.R
import meeting.confcloud.cn.bizaudiosdk.activity.kotlin.ClickButtonListener
import meeting.confcloud.cn.bizaudiosdk.activity.kotlin.ClickInMeetingCalling
import meeting.confcloud.cn.bizaudiosdk.bean.CheckMuduBindingEntity
import meeting.confcloud.cn.bizaudiosdk.bean.WebinarBean
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfMeetingHostChangeListener
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizInMeetingLiveStreamListener
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.ClicckSystemDialogListener
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.kot.liveBtnVisibleListener
import meeting.confcloud.cn.bizaudiosdk.tools.SharedPreferencesTools
import meeting.confcloud.cn.bizaudiosdk.utils.BizConfDialogUtil
import meeting.confcloud.cn.bizaudiosdk.utils.DateUtil
import meeting.confcloud.cn.bizaudiosdk.utils.MD5Tool
import meeting.confcloud.cn.bizaudiosdk.utils.NetworkConnectedUtils
import meeting.confcloud.cn.bizaudiosdk.utils.PropertiesTools
import meeting.confcloud.cn.bizaudiosdk.utils.ToastUtils
import meeting.confcloud.cn.bizaudiosdk.webservice.APIService
import meeting.confcloud.cn.bizaudiosdk.webservice.APITools
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.ConfRemainedTimeEntity

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import us.zoom.sdk.FreeMeetingNeedUpgradeType
import us.zoom.sdk.InMeetingAudioController
import us.zoom.sdk.InMeetingChatMessage
import us.zoom.sdk.InMeetingEventHandler
import us.zoom.sdk.InMeetingLiveStreamController
import us.zoom.sdk.InMeetingService
import us.zoom.sdk.InMeetingServiceListener
import us.zoom.sdk.InMeetingShareController
import us.zoom.sdk.InMeetingUserInfo
import us.zoom.sdk.MeetingActivity
import us.zoom.sdk.MeetingInviteMenuItem
import us.zoom.sdk.MeetingServiceListener
import us.zoom.sdk.MeetingStatus
import us.zoom.sdk.MobileRTCSDKError
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomUIDelegate

/**
 * Implements the SDK listener and UI-delegate interfaces itself, so this one instance receives
 * meeting callbacks, end and invite button hooks, and the choices from BizConfDialogUtil's status
 * dialogs through clickSure and clickCancel, since every selectStatusDialog call passes this
 * activity as the listener.
 */
class CustomMeetingActivity() : MeetingActivity(), InMeetingServiceListener, BizInMeetingLiveStreamListener, MeetingServiceListener, InMeetingShareController.InMeetingShareListener, ZoomUIDelegate, ClicckSystemDialogListener {
  /**
   * zoomSDK and inMeetingService are assigned first thing in onCreate; any method that reads them
   * before that throws UninitializedPropertyAccessException.
   */
  lateinit var zoomSDK: ZoomSDK
  lateinit var inMeetingService: InMeetingService
  lateinit var constraintLayout: ConstraintLayout
  lateinit var delay: Button
  lateinit var delayno: Button
  /**
   * Built once in initConcurrencyDialog; msgConcurrency is filled in before the delayed
   * handlerConCurrencyRemaindTime task shows it.
   */
  lateinit var dialogConcurrencyRemanidTime: Dialog
  lateinit var progressBar2: ProgressBar
  lateinit var buttonMore: TextView
  lateinit var linearLayoutLiveStream: LinearLayout
  lateinit var tv_livestream: TextView
  lateinit var tv_livestreamStop: TextView
  lateinit var tv_chatmessage: TextView
  lateinit var tv_lockMeeting: TextView
  lateinit var tv_nolockMeeting: TextView
  /**
   * Created in mClick, so switchSnackBar must not run before onCreate has finished.
   */
  lateinit var snackbar: Snackbar
  lateinit var startLiveStream: Button
  lateinit var startLiveNotNow: Button
  lateinit var startLiveMsg: TextView
  /**
   * popView and popupWindow are replaced on every tap of buttonMore, so they always refer to the
   * most recent popup.
   */
  lateinit var popView: View
  lateinit var popupWindow: PopupWindow
  lateinit var msgConcurrency: TextView
  lateinit var dialogStartLivestream: Dialog
  lateinit var startLiveContentView: View
  var mTag = "CustomMeetingActivity"
  var mTag2 = "CustomMeetingActivityAlex"
  var tuiliu = "tuiliu"

  var mTag3 = "Concurrenty"
  /**
   * Optional; onMeetingHostChanged calls it only after the screen has been recomputed.
   */
  var bizConfMeetingHostChangeListener: BizConfMeetingHostChangeListener? = null
  var clickButtonListener: ClickButtonListener? = null

  var clickInMeetingCallingListener: ClickInMeetingCalling? = null

  /**
   * Assigned inside showAllButtonWindow and null until the popup is first opened;
   * isShowButtonStartLiveStream uses it to update the live-stream entry of the latest popup
   * immediately.
   */
  var liveBtnVisibleListener: liveBtnVisibleListener? = null
      //0:会议并发  1:直播推流按钮  2:观众受邀名单  3:聊天消息  4:呼叫
  var btnisShowArrrayList = arrayListOf(false, false, false, false, false)
  /**
   * A no-argument Handler binds to the Looper of the thread that constructs the activity. The
   * monitor loop, the concurrency dialog task and the live-stream task all share it, so stop and
   * stopConCurrencyRemaind remove tasks by Runnable identity.
   */
  val handler = Handler()

  /**
   * streamUrl, streamKey and liveUrl start as empty strings and are filled only by a webinar
   * response with isPushVideoSteam 1 and a non-empty liveUrl. The live-stream failure and timeout
   * branches offer the start entry again only when all three are non-empty.
   */
  var streamUrl: String? = ""
  var streamKey: String? = ""
  var liveUrl: String? = ""

  /**
   * Keeps a single listener; a second call replaces the first.
   */
  fun addClickButtonListener(clickButtonListener: ClickButtonListener) {
    this.clickButtonListener = clickButtonListener
  }

  fun addClickInMeetingCallingListener(clickInMeetingCallingListener: ClickInMeetingCalling) {
    this.clickInMeetingCallingListener = clickInMeetingCallingListener
  }

  /**
   * On a locale change it asks the SDK to leave the current meeting and then closes every activity
   * of this task with finishAffinity. It is registered in inivView and unregistered in onDestroy.
   */
  private val languageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (intent.action.equals("android.intent.action.LOCALE_CHANGED")) {
        val zoomSDK = ZoomSDK.getInstance()
        //This API is to quit current meeting.
        zoomSDK.inMeetingService.leaveCurrentMeeting(true)
        finishAffinity()
      }
    }
  }

  fun addHostChagneListener(bizConfMeetingHostChangeListener: BizConfMeetingHostChangeListener) {
    this.bizConfMeetingHostChangeListener = bizConfMeetingHostChangeListener
  }


  /**
   * Reads fields in a fixed order: tag, execessTiem, countdown, isMuDuBinding as one byte
   * (non-zero means true), isPushVideoSteam, then streamUrl, streamKey and liveUrl. Any writer
   * must follow the same order. A null string read from the parcel becomes the text "null" through
   * toString().
   */
  constructor(parcel: Parcel) : this() {
    mTag = parcel.readString().toString()
    execessTiem = parcel.readInt()
    countdown = parcel.readLong()
    isMuDuBinding = parcel.readByte() != 0.toByte()
    isPushVideoSteam = parcel.readInt()
    streamUrl = parcel.readString().toString()
    streamKey = parcel.readString().toString()
    liveUrl = parcel.readString().toString()
  }

  /**
   * Renames only when a stored SPUNAME value is present and this user is host. The stored value is
   * then reset to "", so the rename happens once; a non-host leaves it in place for a later host
   * change.
   */
  private fun changeName() {
    if (!TextUtils.isEmpty(BizVideoService.getInstance(this@CustomMeetingActivity).getChangeNameData(this@CustomMeetingActivity, BizconfConstant.SPUNAME))) {
      if (inMeetingService.isMeetingHost) {
        inMeetingService.changeName(SharedPreferencesTools.getMyString(this@CustomMeetingActivity, BizconfConstant.SPUNAME), inMeetingService.myUserID)
        SharedPreferencesTools.putMyString(this@CustomMeetingActivity, BizconfConstant.SPUNAME, "")
      }
    }
  }


  /**
   * The transparent window background leaves the frame to the inflated layout, and outside taps do
   * not close the dialog. Its message view is looked up through the dialog window because the
   * dialog owns the inflated content.
   */
  private fun initConcurrencyDialog() {
    dialogConcurrencyRemanidTime = Dialog(this)   // 创建自定义样式dialog
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_concurrency_countdown, null)
    dialogConcurrencyRemanidTime.setContentView(view)
    dialogConcurrencyRemanidTime.window!!.setBackgroundDrawableResource(R.color.transparent)
    dialogConcurrencyRemanidTime.setCanceledOnTouchOutside(false)
    msgConcurrency = dialogConcurrencyRemanidTime.window!!.findViewById(R.id.dialog_msg)
    delayno = dialogConcurrencyRemanidTime.window!!.findViewById(R.id.delayno)
    delay = dialogConcurrencyRemanidTime.window!!.findViewById(R.id.delay)
  }


  /**
   * setCancelable(false) together with setCanceledOnTouchOutside(false) means neither back nor an
   * outside tap closes this dialog. The user must choose one of the two buttons, whose listeners
   * visibleLiveStream sets each time before showing it.
   */
  private fun initStartLiveDialog() {
    dialogStartLivestream = Dialog(this)   // 创建自定义样式dialog
    startLiveContentView = LayoutInflater.from(this).inflate(R.layout.dialog_tuiliu, null)
    dialogStartLivestream.setContentView(startLiveContentView)
    dialogStartLivestream.window!!.setBackgroundDrawableResource(R.color.transparent)
    dialogStartLivestream.setCanceledOnTouchOutside(false)
    dialogStartLivestream.setCancelable(false)
    startLiveMsg = dialogStartLivestream.window!!.findViewById(R.id.tvContent)
    startLiveNotNow = dialogStartLivestream.window!!.findViewById(R.id.btnNo)
    startLiveStream = dialogStartLivestream.window!!.findViewById(R.id.btnYes)
  }


  /**
   * Wires the fixed on-screen controls found in inivView, so it must run after inivView.
   */
  private fun mClick() {

    
    buttonMore.setOnClickListener {
      showAllButtonWindow()
    }


    tv_livestream.setOnClickListener {
      val intent = Intent()
      intent.setClass(this@CustomMeetingActivity, LiveStreamActivity::class.java)
      startActivity(intent)
    }



    tv_chatmessage.setOnClickListener {
      val intent = Intent()
      intent.setClass(this@CustomMeetingActivity, ChatMessageActivity::class.java)
      startActivity(intent)
    }

    tv_lockMeeting.setOnClickListener { AudioServers.getInstance(this@CustomMeetingActivity).setLockMeeting(true) }

    tv_nolockMeeting.setOnClickListener { AudioServers.getInstance(this@CustomMeetingActivity).setLockMeeting(false) }

    // Maps three stopLiveStream results to toasts; any other SDK result gives no feedback.
    tv_livestreamStop.setOnClickListener {
      val bizvideoerr_success = BizVideoService.getInstance(this@CustomMeetingActivity).stopLiveStream()
      if (bizvideoerr_success == MobileRTCSDKError.SDKERR_SUCCESS) {
        Toast.makeText(this@CustomMeetingActivity, "推流停止", Toast.LENGTH_SHORT).show()
      } else if (bizvideoerr_success == MobileRTCSDKError.SDKERR_OTHER_ERROR) {
        Toast.makeText(this@CustomMeetingActivity, "错误", Toast.LENGTH_SHORT).show()
      } else if (bizvideoerr_success == MobileRTCSDKError.SDKERR_WRONG_USEAGE) {
        Toast.makeText(this@CustomMeetingActivity, "SDK错误", Toast.LENGTH_SHORT).show()
      }
    }

    if (constraintLayout != null) {
      // LENGTH_INDEFINITE keeps the bar up until its OK action or switchSnackBar(false) dismisses
      // it.
      snackbar = Snackbar.make(constraintLayout!!, "", Snackbar.LENGTH_INDEFINITE)
          .setAction("OK", object : View.OnClickListener {
            override fun onClick(view: View) {
              snackbar.dismiss()
            }
          })


    }

  }

  /**
   * Binds ButterKnife before returning the layout id, although every view this class uses is still
   * looked up with findViewById in inivView.
   */
  override fun getLayout(): Int {
    ButterKnife.bind(this)
    return R.layout.activity_my_meeting
  }


  /**
   * 会议状态变化更新界面
   */
  private fun meetingStatusChangeUpdate(ishowStreamDialog: Boolean) {
    //修改界面状态 推流 显示隐藏
    updateLiveButton(ishowStreamDialog)
    //修改名称
    changeName()
    //会议并发 倒计时
    if (BizVideoService.getInstance(this).isConCurrenceMeeingShowImg && BizVideoService.getInstance(this).isMeetingHost) {
      // Host of a concurrency meeting: flags slot 0 and schedules the countdown dialog from the
      // server's remaining time, skipping the ordinary remaining-time request.
      isShowConcurrencyImg(View.VISIBLE)
      concurrentConfRemaindTime()
    } else {
      // Otherwise slot 0 is cleared. Only a host with the prompt option enabled then asks for the
      // remaining time, or sees an offline alert.
      isShowConcurrencyImg(View.GONE)
      if (BizVideoService.getInstance(this).isDisplayPromptTime(this) && BizVideoService.getInstance(this).isMeetingHost) {
        if (NetworkConnectedUtils.isNetworkConnected(this)) {
          getConfRemaindTime()
        } else {
          BizConfDialogUtil.showSystemAlertDialog(this, resources.getString(R.string.getconfremaindtime_failed), resources.getString(R.string.network_unable_connect))
          Log.e(mTag, "设置会议结束提醒失败 meetingStatusChangeUpdate")
        }
      }
    }

    //呼叫按钮
    if (BizVideoService.getInstance(this).isShowContactsImg && BizVideoService.getInstance(this).isMeetingHost) {
      // These calls only set slot 4; the callers of meetingStatusChangeUpdate run refreshBtnStatus
      // afterwards to update buttonMore.
      isShowCallingImg(View.VISIBLE)
    } else {
      isShowCallingImg(View.GONE)
    }
  }


  /**
   * 展示全部控制按钮
   */
  private fun showAllButtonWindow() {

    // Rebuilding the popup on every opening means the entries always match the flags at the moment
    // of the tap. Focusable plus outside-touchable lets an outside tap or back close it.
    popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null)
    popupWindow = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.
        WRAP_CONTENT)
    popupWindow!!.setContentView(popView)
    popupWindow!!.setOutsideTouchable(true)
    popupWindow!!.isFocusable = true

    val buttonConcurrency: TextView = popView!!.findViewById(R.id.buttonConcurrency)
    //直播推流按钮  如果按钮不可见 则设置为gone
    val buttonStartLiveStream: TextView = popView!!.findViewById(R.id.buttonStartLiveStream)
    val buttonAudience: TextView = popView!!.findViewById(R.id.buttonAudience)
    val buttonComment: TextView = popView!!.findViewById(R.id.buttonComment)
    val buttonCalling: TextView = popView!!.findViewById(R.id.buttonCalling)

    // Slot i of btnisShowArrrayList decides entry i, in the order given in the field's comment.
    if (btnisShowArrrayList[0] == true) {
      buttonConcurrency.visibility = View.VISIBLE
    } else {
      buttonConcurrency.visibility = View.GONE
    }

    if (btnisShowArrrayList[1] == true) {
      buttonStartLiveStream.visibility = View.VISIBLE
    } else {
      buttonStartLiveStream.visibility = View.GONE
    }

    if (btnisShowArrrayList[2] == true) {
      buttonAudience.visibility = View.VISIBLE
    } else {
      buttonAudience.visibility = View.GONE
    }

    if (btnisShowArrrayList[3] == true) {
      buttonComment.visibility = View.VISIBLE
    } else {
      buttonComment.visibility = View.GONE
    }

    if (btnisShowArrrayList[4] == true) {
      buttonCalling.visibility = View.VISIBLE
    } else {
      buttonCalling.visibility = View.GONE
    }

    //会议并发监听
    buttonConcurrency.setOnClickListener {
      //隐藏popupWindow
      popupWindow.dismiss()
      if (clickButtonListener != null) {
        clickButtonListener!!.clickInMeetingButton()
      }
    }
    //直播推流按钮监听
    buttonStartLiveStream.setOnClickListener {
      // When offline, shows the retry dialog, whose answer comes back through clickSure or
      // clickCancel; clickSure repeats the stream-settings request.
      if (NetworkConnectedUtils.isNetworkConnected(this)) {
        liveStreamStart()
      } else {
        BizConfDialogUtil.selectStatusDialog(this, resources.getString(R.string.getWebinartuiliu_failed), resources.getString(R.string.network_unable_connect), resources.getString(R.string.sure), resources.getString(R.string.livestream_tryagain), this)
      }
      //隐藏popupWindow
      popupWindow.dismiss()
    }
    //受邀名单单独监听
    buttonAudience.setOnClickListener {
      popupWindow.dismiss()
      val intent = Intent(this, AudienceActivity::class.java)
      intent.putExtra("MeetingNo", getMeetingNo())
      startActivity(intent)
    }
    //聊天消息监听
    buttonComment.setOnClickListener {
      popupWindow.dismiss()
      val intent = Intent(this, CommentActivity::class.java)
      intent.putExtra("MeetingNo", getMeetingNo())
      startActivity(intent)
    }

    buttonCalling.setOnClickListener {
      popupWindow.dismiss()
      if (clickInMeetingCallingListener != null) {
        clickInMeetingCallingListener!!.clickInMeetingCallingButton()
      }
    }


    // Replaced on every opening, so live-stream visibility changes always target the newest
    // popup's entry, even after that popup has been dismissed.
    liveBtnVisibleListener = object : liveBtnVisibleListener {
      override fun isShowLiveBtn(isShow: Boolean) {
        if (isShow) {
          buttonStartLiveStream.visibility = View.VISIBLE
        } else {
          buttonStartLiveStream.visibility = View.GONE
        }
      }
    }



    //计算菜单中的marginLeft,marginTop
    popupWindow.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    // For example, with buttonMore 120 px wide and the popup 300 px, x = 120 - 300 = -180. The
    // popup's right edge then lines up with buttonMore's right edge, and y = 120 / 4 = 30 px
    // lowers it a little.
    val x = buttonMore.width - popupWindow.contentView.measuredWidth
    val y = 0 + buttonMore.width / 4

    PopupWindowCompat.showAsDropDown(popupWindow, buttonMore, x, y, Gravity.START)
  }


  /**
   * Formatted into the default end-of-meeting snackbar text; set by ConfRemaindTimeObserver from
   * the remaining-time reply.
   */
  var execessTiem = 0

  /**
   * The seconds left before the end-of-meeting reminder, set by ConfRemaindTimeObserver; the local
   * countdown in concurrentConfRemaindTime shadows it.
   */
  var countdown: Long = 0

  fun getConfRemaindTime() {
    // Sends the meeting number and the host flag as the text "true" or "false".
    // ConfRemaindTimeObserver schedules the end-of-meeting reminder from the reply.
    APITools.getApiService(this).getConfRemaindTime(getMeetingNo(), inMeetingService.isMeetingHost.toString())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(ConfRemaindTimeObserver(this))
  }


  /**
   * The current meeting number as decimal text, used as the key in every backend request and
   * intent extra.
   */
  private fun getMeetingNo(): String {
    return inMeetingService!!.currentMeetingNumber.toString() + ""
  }


  private fun start() {
    // Removing any pending monitor first means repeated calls still leave exactly one loop
    // running.
    stop()
    handler.post(runnableMonitorLiveSteam)
  }

  /**
   * Reschedules itself every 1000 ms until stop. While the SDK's live panel is visible it cancels
   * the pending live-stream task posted by liveStreamStart or visibleLiveStream, so that task does
   * not run once the panel has appeared.
   */
  private val runnableMonitorLiveSteam: Runnable = object : Runnable {
    override fun run() {
      Log.e(mTag, "linearLayoutLiveStream visible== " + linearLayoutLiveStream!!.visibility)
      //直播背景框显示时, 取消推流按钮与进度条的延时任务
      if (linearLayoutLiveStream!!.visibility == View.VISIBLE) {
        handler.removeCallbacks(handlerLiveStreamButtonAndProgressBarRunnable)
      }
      handler.postDelayed(this, 1000)
    }
  }


  fun stop() {
    handler.removeCallbacks(runnableMonitorLiveSteam)
  }


  override fun onClickEndButton(): Boolean {
    // When AudioServers reports the end button as taken over, this activity is handed to
    // AudioServers' end-button handler. The same flag is returned, so a false status does nothing
    // else.
    if (AudioServers.getInstance(this@CustomMeetingActivity).isEndButtonStatus) {
      AudioServers.getInstance(this@CustomMeetingActivity).setBizConfEndButtonClickListener(this@CustomMeetingActivity, AudioServers.getInstance(this@CustomMeetingActivity).isEndButtonStatus)
    }
    return AudioServers.getInstance(this@CustomMeetingActivity).isEndButtonStatus
  }

  ///////////////////////////////////////////会议并发倒计时 业务代码///////////////////////
  internal var handlerConCurrencyRemaindTime: Runnable = object : Runnable {
    override fun run() {
      if (!isFinishing) {
        dialogConcurrencyRemanidTime!!.show()
      }
    }
  }

  /**
   * Builds a new Retrofit client from the "video_api" property on every call. Only status 100 is
   * acted on; any other status is ignored without a message.
   */
  fun concurrentConfRemaindTime() {
    val retrofit = Retrofit.Builder()
        .baseUrl(PropertiesTools.getStringValue("video_api"))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
    val apiService = retrofit.create(APIService::class.java)
    apiService.getConfRemaindTimeBf(getMeetingNo())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<ConfRemainedTimeEntity> {
          override fun onSubscribe(d: Disposable) {
          }

          override fun onNext(confRemainedTimeEntity: ConfRemainedTimeEntity) {
            Log.d(mTag, confRemainedTimeEntity.toString())
            if (100 == confRemainedTimeEntity.status) {
              val remaindTiem = confRemainedTimeEntity.remaind_time.toLong()
              // For example, remaind_time 1200 s gives (1200 - 900) * 1000 = 300000 ms, so the
              // dialog appears in 5 minutes and its text says 15. A value of 600 gives -300000, so
              // the dialog appears after 100 ms and its text says 600 / 60 = 10. Integer division
              // turns 59 s into 0.
              val countdown = (remaindTiem - (15 * 60)) * 1000
              Log.e(mTag, "并发倒计时为 remaindTiem=" + remaindTiem + " 减去15分钟后倒计时时间为=" + countdown + " 小于15分钟直接弹框提示")
              if (countdown >= 0) {//代表会议并发倒计时还没到15分钟,会议并发倒计时到15分钟时弹框
                startConCurrencyRemaind(countdown)
                msgConcurrency!!.text = String.format(resources.getString(R.string.dialog_delay), 15)
              } else if (countdown < 0) {//代表会议并发倒计时已经小于15分钟
                startConCurrencyRemaind(100)
                //剩余时间由秒转换为分钟
                msgConcurrency!!.text = String.format(resources.getString(R.string.dialog_delay), remaindTiem / 60)
              }
            }
          }

          override fun onError(e: Throwable) {
            Log.e(mTag, "onError:" + e.toString())
          }

          override fun onComplete() {
            Log.e(mTag, "onComplete:")
          }
        })
  }


  /**
   * 开启会议并发倒计时
   *
   * @param remaindTiem
   */
  fun startConCurrencyRemaind(remaindTiem: Long) {
    // Removing the earlier task first keeps at most one pending dialog; the delay is in
    // milliseconds.
    stopConCurrencyRemaind()
    handler.postDelayed(handlerConCurrencyRemaindTime, remaindTiem)
    Log.i(mTag, "开启并发会议倒计时 时间=" + remaindTiem)
  }

  fun stopConCurrencyRemaind() {
    handler.removeCallbacks(handlerConCurrencyRemaindTime!!)
  }

  /**
   * Retry path from the stream-settings failure dialogs: requests the webinar settings again.
   */
  override fun clickSure() {
    getwebinarData(true)
  }


  override fun onMeetingStatusChanged(status: MeetingStatus?, errorCode: Int, internalErrorCode: Int) {
    Log.d(mTag, "onMeetingStatusChanged+++++++++++++++++++p0=" + status + " p1=" + errorCode + " p2=" + internalErrorCode)
    // Only the in-meeting status triggers work, passing true; every other status is just logged.
    if (status == MeetingStatus.MEETING_STATUS_INMEETING) {
      //进入会议后才调用该接口
      Log.i(tuiliu, "onMeetingStatusChanged会议连接情况MEETING_STATUS_CONNECTING")
      meetingStatusChangeUpdate(true)
      refreshBtnStatus()
    }
  }

  override fun onMeetingConnected() {
    super.onMeetingConnected()
  }

  /**
   * With custom error handling on, non-zero codes go to AudioServers. Otherwise only code 20 shows
   * a toast, and all other codes are just logged.
   */
  override fun onMeetingFail(errorCode: Int, internalErrorCode: Int) {
    Log.d(mTag, "onMeetingFail+++++++++++++++++++ errorCode=" + errorCode + " internalErrorCode=" + internalErrorCode)
    if (BizVideoService.getInstance(this@CustomMeetingActivity).isCustomBizConfMeetingError) {
      if (errorCode != 0) {
        AudioServers.getInstance(this@CustomMeetingActivity).setBizConfMeetingErrorCode(errorCode)
      }
    } else {

      if (errorCode == 20) {
        ToastUtils.show(this, resources.getString(R.string.user_can_joinmeeting))
      }

    }

  }

  override fun onMeetingLeaveComplete(p0: Long) {
    Log.d(mTag, "onMeetingLeaveComplete+++++++++++++++++++ 离开会议原因 ret=" + p0)
  }

  override fun onMeetingUserJoin(p0: MutableList<Long>?) {
    Log.d(mTag, "onMeetingUserJoin+++++++++++++++++++ p0=" + p0)
  }

  override fun onMeetingUserLeave(p0: MutableList<Long>?) {
    // The !! makes a null list throw here.
    Log.d(mTag, "MutableList<Long>.size=" + p0!!.size)
  }

  override fun onMeetingUserUpdated(p0: Long) {
    Log.d(mTag, "onMeetingUserUpdated+++++++++++++++++++ this=" + this)
  }

  override fun onMeetingHostChanged(p0: Long) {
    Log.d(mTag, "onMeetingHostChanged+++++++++++++++++++ userId=" + p0 + "ishost=" + ZoomSDK.getInstance().inMeetingService.isMeetingHost + "getMeetingNo=" + getMeetingNo() + " this=" + this)

    // Reruns the full update with the stream dialog allowed, then notifies the optional listener,
    // then refreshes buttonMore.
    meetingStatusChangeUpdate(true)

    if (bizConfMeetingHostChangeListener != null) {
      bizConfMeetingHostChangeListener!!.onMeetingHostChangedBizConf(p0)
    }

    refreshBtnStatus()
  }

  override fun onJoinWebinarNeedUserNameAndEmail(p0: InMeetingEventHandler?) {
    Log.d(mTag, "onJoinWebinarNeedUserNameAndEmail+++++++++++++++++++")
    //网络研讨会入会时获取的网络研讨名称和邮箱
    if (!TextUtils.isEmpty(AudioServers.getInstance(this@CustomMeetingActivity).webinarName) && !TextUtils.isEmpty(AudioServers.getInstance(this@CustomMeetingActivity).webinarEmail) && p0 != null) {
      p0.setRegisterWebinarInfo(AudioServers.getInstance(this@CustomMeetingActivity).webinarName, AudioServers.getInstance(this@CustomMeetingActivity).webinarEmail, false)
    }
  }

  override fun onUserNameChanged(p0: Long, p1: String?) {}

  override fun onFreeMeetingReminder(p0: Boolean, p1: Boolean, p2: Boolean) {
    Log.d(mTag, "onFreeMeetingReminder+++++++++++++++++++")
  }

  override fun onMeetingNeedPasswordOrDisplayName(p0: Boolean, p1: Boolean, p2: InMeetingEventHandler?) {
    Log.d(mTag, "onMeetingNeedPasswordOrDisplayName+++++++++++++++++++ needPassword=" + p0 + " needDisplayName=" + p1)
  }

  override fun onWebinarNeedRegister() {
    Log.d(mTag, "onWebinarNeedRegister+++++++++++++++++++")
  }

  override fun onSinkAttendeeChatPriviledgeChanged(p0: Int) {
    Log.d(mTag, "onSinkAttendeeChatPriviledgeChanged+++++++++++++++++++")
  }

  override fun onMeetingNeedColseOtherMeeting(p0: InMeetingEventHandler?) {
    Log.d(mTag, "onMeetingNeedColseOtherMeeting+++++++++++++++++++")
  }

  override fun onChatMessageReceived(p0: InMeetingChatMessage?) {
    Log.d(mTag, "onChatMessageReceived+++++++++++++++++++")
    // Forwards each message to AudioServers together with the SDK's chat controller; zoomSDK must
    // already be set by onCreate.
    AudioServers.getInstance(this).addChatInfo(zoomSDK!!.inMeetingService.inMeetingChatController, p0)
  }

  override fun onSinkAllowAttendeeChatNotification(p0: Int) {
    Log.d(mTag, "onSinkAllowAttendeeChatNotification+++++++++++++++++++")
  }

  override fun onUserNetworkQualityChanged(p0: Long) {
    Log.d(mTag, "onUserNetworkQualityChanged+++++++++++++++++++ userId=" + p0)
  }

  override fun onMicrophoneStatusError(p0: InMeetingAudioController.MobileRTCMicrophoneError?) {
    Log.d(mTag, "onMicrophoneStatusError+++++++++++++++++++ p0=" + p0)
  }

  override fun onUserAudioTypeChanged(p0: Long) {
    Log.d(mTag, "onUserAudioTypeChanged+++++++++++++++++++")
  }

  override fun onMyAudioSourceTypeChanged(p0: Int) {
    Log.d(mTag, "onMyAudioSourceTypeChanged+++++++++++++++++++ p0=" + p0)
  }

  override fun onLowOrRaiseHandStatusChanged(p0: Long, p1: Boolean) {
    Log.d(mTag, "onLowOrRaiseHandStatusChanged+++++++++++++++++++")
  }

  override fun onUserAudioStatusChanged(p0: Long) {

  }

  override fun onUserVideoStatusChanged(p0: Long) {

  }

  override fun onHostAskUnMute(p0: Long) {
    Log.d(mTag, "onHostAskUnMute+++++++++++++++++++ userId=" + p0)
  }

  override fun onHostAskStartVideo(p0: Long) {
    Log.d(mTag, "onHostAskStartVideo+++++++++++++++++++")
  }

  override fun onMeetingActiveVideo(p0: Long) {
    Log.d(mTag, "onMeetingActiveVideo+++++++++++++++++++")
  }

  override fun onMeetingCoHostChanged(p0: Long) {
    Log.d(mTag, "onMeetingCoHostChanged+++++++++++++++++++ p0=" + p0)
    // A co-host change recomputes only the audience and comment entries and buttonMore.
    muDuVisible()

  }

  override fun onLiveStreamStatusChange(p0: InMeetingLiveStreamController.MobileRTCLiveStreamStatus?) {
    // Success hides the start entry and the progress bar. Every handled status ends with
    // refreshBtnStatus; statuses other than these three are ignored.
    if (InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartSuccessed == p0) {
      Log.d(mTag2, "onLiveStreamStatusChange success Thread.currentThread().name=" + Thread.currentThread().name)
      isShowButtonStartLiveStream(View.GONE)
      if (progressBar2 != null) {
        progressBar2.visibility = View.GONE
      }
      refreshBtnStatus()
    }

    if (InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartFailedOrEnded == p0) {
      Log.d(mTag, "onLiveStreamStatusChange FailedOrEnded")
      // Failure always shows a toast, but offers the start entry again only to a host holding all
      // three stream values.
      ToastUtils.show(this, resources.getString(R.string.failed_to_livestream))
      if (inMeetingService.isMeetingHost && !TextUtils.isEmpty(streamUrl) && !TextUtils.isEmpty(streamKey) && !TextUtils.isEmpty(liveUrl)) {
        isShowButtonStartLiveStream(View.VISIBLE)
      }
      if (progressBar2 != null) {
        progressBar2.visibility = View.GONE
      }
      refreshBtnStatus()
    }

    if (InMeetingLiveStreamController.MobileRTCLiveStreamStatus.MobileRTCLiveStreamStatus_StartTimeout == p0) {
      Log.d(mTag, "onLiveStreamStatusChange Timeout")
      if (progressBar2 != null) {
        progressBar2.visibility = View.GONE
      }
      // On timeout the toast and the renewed start entry both depend on the same host and
      // stream-value check.
      if (inMeetingService.isMeetingHost && !TextUtils.isEmpty(streamUrl) && !TextUtils.isEmpty(streamKey) && !TextUtils.isEmpty(liveUrl)) {
        isShowButtonStartLiveStream(View.VISIBLE)
        Toast.makeText(this, resources.getString(R.string.time_out), Toast.LENGTH_SHORT).show()
      }
      refreshBtnStatus()
    }
  }

  override fun onUserVideoStatusChanged(p0: Long, p1: InMeetingServiceListener.VideoStatus?) {

  }

  override fun onSpotlightVideoChanged(p0: Boolean) {
    Log.d(mTag, "onSpotlightVideoChanged+++++++++++++++++++")
  }

  override fun onSilentModeChanged(p0: Boolean) {
    Log.d(mTag, "onSilentModeChanged+++++++++++++++++++ inSilentMode=" + p0)
  }

  override fun onActiveVideoUserChanged(p0: Long) {
    Log.d(mTag, "onActiveVideoUserChanged+++++++++++++++++++ p0=" + p0)
  }

  override fun onActiveSpeakerVideoUserChanged(p0: Long) {
    Log.d(mTag, "onActiveSpeakerVideoUserChanged+++++++++++++++++++ p0=" + p0)
  }

  override fun onUserAudioStatusChanged(p0: Long, p1: InMeetingServiceListener.AudioStatus?) {

  }

  override fun onMeetingSecureKeyNotification(p0: ByteArray?) {
    Log.d(mTag, "onMeetingSecureKeyNotification+++++++++++++++++++")
  }

  override fun onRecordingStatus(p0: InMeetingServiceListener.RecordingStatus?) {

  }

  override fun onClosedCaptionReceived(p0: String?) {

  }

  ///////////////////////////////////////////共享接口///////////////////////

  /**
   * 共享用户变化时处理观看者批注设置
   */
  override fun onShareActiveUser(userId: Long) {
    Log.i(mTag, "onShareActiveUser userId=" + userId)
    if (userId.compareTo(userId) != -1) {
      // Viewer annotation is switched off through the SDK's annotation controller only when
      // BizVideoService's isDisableViewerAnnotation reports false.
      if (!BizVideoService.getInstance(this).isDisableViewerAnnotation) {
        ZoomSDK.getInstance().inMeetingService.inMeetingAnnotationController.disableViewerAnnotation(true)
      }
    }
  }

  override fun onShareUserReceivingStatus(userId: Long) {
    Log.i(mTag, "onShareUserReceivingStatus userId=" + userId)
  }


  /////////////////////////////////////////////////////自定义控制按钮界面/////////////////////////////////////////////////
  fun refreshBtnStatus() {
    Log.d(mTag, "refreshBtnStatus+++++++++++++++++++")


    // This first check shows buttonMore for slots 0 to 3, and for slot 4 only when this user is
    // host and the SDK's live panel is hidden.
    if (btnisShowArrrayList[0] == true ||
        btnisShowArrrayList[1] == true ||
        btnisShowArrrayList[2] == true ||
        btnisShowArrrayList[3] == true ||
        (btnisShowArrrayList[4] == true && BizVideoService.getInstance(this).isMeetingHost && linearLayoutLiveStream.visibility == View.GONE)
    ) {
      buttonMore.visibility = View.VISIBLE
      Log.d("refreshBtnStatus", "1,View.VISIBLE")
    } else {
      buttonMore.visibility = View.GONE
      Log.d("refreshBtnStatus", "1,View.GONE")
    }

    // Runs after the first check and sets buttonMore in both branches, so the final state is
    // visible when any slot is true and gone only when all five are false. For example, slot 4
    // alone for a non-host still ends visible.
    if (btnisShowArrrayList[0] == false &&
        btnisShowArrrayList[1] == false &&
        btnisShowArrrayList[2] == false &&
        btnisShowArrrayList[3] == false &&
        btnisShowArrrayList[4] == false) {
      Log.d("refreshBtnStatus", "2,View.GONE")
      buttonMore.visibility = View.GONE
    } else {
      Log.d("refreshBtnStatus", "2,View.VISIBLE")
      buttonMore.visibility = View.VISIBLE
    }


  }


  fun closeConCurrencyDialog() {
    // Reading the lateinit dialog throws if onCreate has not built it yet; an already hidden
    // dialog is left alone.
    if (dialogConcurrencyRemanidTime != null) {
      if (dialogConcurrencyRemanidTime.isShowing) {
        dialogConcurrencyRemanidTime.dismiss()
      }
    }
  }

  fun setBtnisShowArrrayList(num: Int, isVisible: Boolean) {
    // There is no range check: an index outside 0 to 4 throws IndexOutOfBoundsException.
    btnisShowArrrayList[num] = isVisible
  }


  //会议并发倒计时
  fun isShowConcurrencyImg(ishow: Int) {
    // Only View.VISIBLE sets the slot; INVISIBLE and GONE both clear it. The same rule holds for
    // the calling, audience and comment setters.
    if (ishow == View.VISIBLE) {
      btnisShowArrrayList[0] = true
    } else
      btnisShowArrrayList[0] = false
  }

  //呼叫联系人
  fun isShowCallingImg(ishow: Int) {
    if (ishow == View.VISIBLE) {
      btnisShowArrrayList[4] = true
    } else
      btnisShowArrrayList[4] = false
  }

  //接口判断直播推流按钮
  fun isShowButtonStartLiveStream(ishow: Int) {
    // Unlike the other setters, this one also pushes the state through liveBtnVisibleListener, so
    // an open popup updates its entry at once.
    if (ishow == View.VISIBLE) {
      btnisShowArrrayList[1] = true
      if (liveBtnVisibleListener != null) {
        liveBtnVisibleListener!!.isShowLiveBtn(true)
      }
    } else {
      btnisShowArrrayList[1] = false
      if (liveBtnVisibleListener != null) {
        liveBtnVisibleListener!!.isShowLiveBtn(false)
      }
    }
  }

  //观众受邀名单按钮
  fun isShowButtonAudience(ishow: Int) {
    if (ishow == View.VISIBLE) {
      btnisShowArrrayList[2] = true
    } else
      btnisShowArrrayList[2] = false
  }

  fun isShowButtonComment(ishow: Int) {
    if (ishow == View.VISIBLE) {
      btnisShowArrrayList[3] = true
    } else
      btnisShowArrrayList[3] = false
  }


  fun switchSnackBar(isShow: Boolean) {
    if (isShow) {
      //dialog提示语句
      val promptText = BizVideoService.getInstance(this).getPromptText(this)
      // A non-null empty prompt falls back to the default reminder formatted with execessTiem; any
      // other value is used exactly as returned.
      if (promptText != null && promptText.length == 0) {
        snackbar.setText(String.format(resources.getString(R.string.toast_end_of_the_meeting_reminding), execessTiem))
      } else {
        snackbar.setText(promptText)
      }
      snackbar.show()
    } else {
      snackbar.dismiss()
    }

  }


  /**
   * 开启直播推流
   */
  fun liveStreamStart() {
    Log.i(mTag, "inMeetingService.myUserID=" + inMeetingService!!.myUserInfo.userId + " : inMeetingService.myUserID")
    // If the SDK's live panel is already showing, a programmatic click hands over to the SDK's own
    // flow. Otherwise it starts streaming with the stored values and posts the live-stream task
    // after 2000 ms, which the one-second monitor cancels if the panel appears first.
    if (linearLayoutLiveStream.visibility == View.VISIBLE) {
      linearLayoutLiveStream.performClick()
    } else {
      liveStreamStatus()
      if (isMuDuBinding) {
        handler.postDelayed(handlerLiveStreamButtonAndProgressBarRunnable, 2000)
      } else {
        handler.postDelayed(handlerLiveStreamButtonAndProgressBarRunnable, 2000)
      }
    }
    refreshBtnStatus()
  }

  /**
   * Kept as a field so the same instance can be posted and later removed by identity.
   */
  internal var handlerLiveStreamButtonAndProgressBarRunnable: Runnable = Runnable { }


  private fun visibleLiveStream() {
    // Runs on the UI thread, so callers on any thread may use it. setOnClickListener replaces
    // earlier listeners, so rebinding on each call never stacks handlers.
    runOnUiThread(object : Runnable {
      override fun run() {
        isShowButtonStartLiveStream(View.VISIBLE)
        refreshBtnStatus()
        startLiveMsg.text = resources.getString(R.string.webinar_or_adbms_notice)
        startLiveNotNow.setOnClickListener {
          dialogStartLivestream.dismiss()
        }
        // Yes hides the start entry, starts the stream, closes the dialog and schedules the same
        // 2000 ms task as liveStreamStart.
        startLiveStream.setOnClickListener {
          isShowButtonStartLiveStream(View.GONE)
          liveStreamStatus()
          dialogStartLivestream.dismiss()
          handler.postDelayed(handlerLiveStreamButtonAndProgressBarRunnable, 2000)
        }
        dialogStartLivestream.show()
      }
    })
  }


  override fun onResume() {
    super<MeetingActivity>.onResume()
    Log.d(mTag, "onResume+++++++++++++++++++")
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    // SDK references come first because inivView and meetingStatusChangeUpdate use
    // inMeetingService, and mClick must follow inivView because it wires views found there.
    super<MeetingActivity>.onCreate(savedInstanceState)
    zoomSDK = ZoomSDK.getInstance()
    inMeetingService = zoomSDK.inMeetingService
    inMeetingService.addListener(this)
    zoomSDK.meetingService.addListener(this)
    inMeetingService.inMeetingShareController.addListener(this)

    inivView()
    start()
    mClick()

    // When the activity is created inside a meeting that is already connected, the status callback
    // that normally triggers the update may already have passed. The update therefore runs here,
    // with the stream dialog suppressed.
    if (inMeetingService.isMeetingConnected) {
      meetingStatusChangeUpdate(false)
      refreshBtnStatus()
    }



  }

  fun inivView() {
    constraintLayout = findViewById<ConstraintLayout>(R.id.my_meeting_activity_layout)
    linearLayoutLiveStream = findViewById<LinearLayout>(R.id.panelLiveStream)
    buttonMore = findViewById<TextView>(R.id.buttonMore)
    tv_chatmessage = findViewById<TextView>(R.id.tv_chatmessage)
    tv_lockMeeting = findViewById<TextView>(R.id.tv_lockMeeting)
    tv_nolockMeeting = findViewById<TextView>(R.id.tv_nolockMeeting)
    progressBar2 = findViewById<ProgressBar>(R.id.progressBar2)
    tv_livestream = findViewById<TextView>(R.id.tv_livestream)
    tv_livestreamStop = findViewById<TextView>(R.id.tv_livestreamStop)
    initConcurrencyDialog()
    initStartLiveDialog()
    // Hands this activity to BizVideoService as its video context and requests 720p before any
    // meeting update runs.
    BizVideoService.getInstance(this).setVideoContext(this)
    BizVideoService.getInstance(this).setVideoQuality720p(true)
    if (languageReceiver != null) {
      registerReceiver(languageReceiver, IntentFilter("android.intent.action.LOCALE_CHANGED"))
    }
    if (BizVideoService.getInstance(this).isEnableMinimizeMeeting) {
      ZoomSDK.getInstance().zoomUIService.enableMinimizeMeeting(true)
    } else {
      ZoomSDK.getInstance().zoomUIService.enableMinimizeMeeting(false)
    }
  }

  /**
   * 观众与评论按钮是否显示
   */
  fun muDuVisible() {
    // Comment and audience entries appear only for a bound meeting and only to the host or a
    // co-host; all other cases hide both. buttonMore is refreshed at the end.
    if (isMuDuBinding) {
      if (inMeetingService.isMeetingHost) {
        isShowButtonComment(View.VISIBLE)
        isShowButtonAudience(View.VISIBLE)
      } else {
        if (inMeetingService.myUserInfo.inMeetingUserRole == InMeetingUserInfo.InMeetingUserRole.USERROLE_COHOST) {
          isShowButtonComment(View.VISIBLE)
          isShowButtonAudience(View.VISIBLE)
        } else {
          isShowButtonComment(View.GONE)
          isShowButtonAudience(View.GONE)
        }
      }
    } else {
      isShowButtonAudience(View.GONE)
      isShowButtonComment(View.GONE)
    }
    refreshBtnStatus()

  }

  /////////////////////////////////////////////////////直播按钮逻辑/////////////////////////////////////////////////
  /**
   * 更新自定义直播按钮状态
   */
  fun updateLiveButton(ishowStreamDialog: Boolean) {
    Log.i(tuiliu, "调用 updateLiveButton()")
    // Registers this activity as BizVideoService's live-stream listener on every update.
    BizVideoService.getInstance(this!!).addBizInMeetingLiveStreamController(this)
    if (inMeetingService.isMeetingHost) {
      // Only the host checks the stream settings here; a co-host skips this step but still reaches
      // the binding check below.
      updateLiveStreamBtn(ishowStreamDialog)
    }
    //目睹和主持人显示推流按钮
    if (!inMeetingService.isMeetingHost) {
      // Ordinary attendees, neither host nor co-host, lose the stream entry. Their audience and
      // comment entries are recomputed from the current binding value, and the method returns
      // before any binding request.
      if (inMeetingService.myUserInfo.inMeetingUserRole != InMeetingUserInfo.InMeetingUserRole.USERROLE_COHOST) {
        goneLiveStream()
        muDuVisible()
        return
      }
    }


    if (NetworkConnectedUtils.isNetworkConnected(this)) {
      checkMudubinding(getMeetingNo())
    } else {
      BizConfDialogUtil.showSystemAlertDialog(this, resources.getString(R.string.checkmudubinding_failed), resources.getString(R.string.network_unable_connect))
    }

  }


  /**
   * 更新直播按钮状态
   *
   * @param ishowStreamDialog
   */
  private fun updateLiveStreamBtn(ishowStreamDialog: Boolean) {
    Log.i(tuiliu, "BizVideoService.getInstance(this).getIsShowStream(this) 是否显示推流按钮== " + BizVideoService.getInstance(this).getIsShowStream(this))
    val inMeetingLiveStreamController = zoomSDK!!.inMeetingService.inMeetingLiveStreamController
    val channels = inMeetingLiveStreamController.liveStreamChannels
    // For example, with the show-stream flag on and 0 SDK channels the entry is hidden without any
    // request; with 1 channel, or with the flag off, the webinar settings are fetched.
    if (BizVideoService.getInstance(this).getIsShowStream(this) && channels.size <= 0) {
      isShowButtonStartLiveStream(View.GONE)
    } else {
      getwebinarData(ishowStreamDialog)
    }
  }

  /**
   * 是否显示直播按钮
   */
  fun liveingBtnIsVisible() {
    Log.i("liveingBtnIsVisible", "inMeetingService.isMeetingHost=" + inMeetingService.isMeetingHost + ",linearLayoutLiveStream.visibility == View.GONE=" +
        (linearLayoutLiveStream.visibility == View.GONE) + ",isMuDuBinding=" + isMuDuBinding)
    // Offers the start entry only to the host while the SDK's live panel is hidden.
    if (inMeetingService.isMeetingHost && linearLayoutLiveStream.visibility == View.GONE) {
      isShowButtonStartLiveStream(View.VISIBLE)
    } else {
      isShowButtonStartLiveStream(View.GONE)
    }
  }


  override fun afterMeetingMinimized(p0: Activity?) {
  }




  override fun clickCancel() {
  }

  override fun onClickInviteButton(p0: Context?, p1: MutableList<MeetingInviteMenuItem>?): Boolean {
    // Returns false for every invite tap and leaves the menu list unchanged.
    return false
  }

  override fun onFreeMeetingUpgradeToProMeeting() {
  }

  override fun onFreeMeetingUpgradeToGiftFreeTrialStop() {
  }

  override fun onFreeMeetingUpgradeToGiftFreeTrialStart() {
  }

  override fun onFreeMeetingNeedToUpgrade(p0: FreeMeetingNeedUpgradeType?, p1: String?) {
  }


  /**
   * 销毁全局监听
   */
  override fun onDestroy() {
    if (languageReceiver != null) {
      // The receiver registered in inivView is removed before the base class tears down.
      unregisterReceiver(languageReceiver)
    }
    super<MeetingActivity>.onDestroy()
    // Stopping both handler tasks keeps delayed runnables from touching this activity's views and
    // dialogs after destruction.
    stop()
    stopConCurrencyRemaind()


    // Listener removal stops the SDK from calling back into the destroyed activity.
    inMeetingService.removeListener(this)
    ZoomSDK.getInstance().meetingService.removeListener(this)
    ZoomSDK.getInstance().inMeetingService.inMeetingShareController.removeListener(this)

  }

  ///////////////////////////////直播推流接口请求/////////////////////////////////////////////////////////////////////////
  internal var isMuDuBinding = false

  /**
   * Set from the webinar response; 1 offers streaming, and any other value hides the start entry.
   */
  var isPushVideoSteam: Int = 0
  /**
   * Signs the request with a timestamp and the meeting number through getToken, on a Retrofit
   * client built anew for each call. A missing webinatData or a failed request opens the retry
   * dialog, and being offline opens the same dialog before any request is sent.
   */
  fun getwebinarData(ishowStreamDialog: Boolean) {
    if (NetworkConnectedUtils.isNetworkConnected(this)) {
      //检查是否开启直播推流
      val retrofit = Retrofit.Builder()
          .baseUrl(PropertiesTools.getStringValue("video_api"))
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .build()
      val apiService = retrofit.create(APIService::class.java)
      // The same time string goes into both the query and the signed token.
      val time = DateUtil.getTimeStamp().toString() + ""
      val meetingNo = getMeetingNo()
      val token = getToken(time, meetingNo)
      apiService.getWebinarTuiliu(meetingNo, time, token)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(object : Observer<WebinarBean> {
            override fun onSubscribe(d: Disposable) {
              Log.i(tuiliu, "onSubscribe")
            }

            override fun onNext(webinarBean: WebinarBean) {
              if (webinarBean.getWebinatData() != null) {
                isPushVideoSteam = webinarBean.webinatData.isPushVideoSteam
                Log.i(tuiliu, "推流请求成功返回:参数为 isPushVideoSteam=" + isPushVideoSteam)
                if (isPushVideoSteam == 1) {
                  // An empty liveUrl keeps the values from an earlier response, yet
                  // the start entry is still offered.
                  if (!TextUtils.isEmpty(webinarBean.webinatData.liveUrl)) {
                    streamUrl = webinarBean.webinatData.streamUrl
                    streamKey = webinarBean.webinatData.streamKey
                    liveUrl = webinarBean.webinatData.liveUrl
                  }
                  // streamKey is masked in the log as "***" whenever it is present.
                  Log.i(tuiliu, "推流请求成功返回:参数为 streamUrl=" + streamUrl + " streamKey=" + (if (TextUtils.isEmpty(streamKey)) "" else "***") + " liveUrl=" + liveUrl)
                  if (ishowStreamDialog) {
                    visibleLiveStream()
                  } else {
                    isShowButtonStartLiveStream(View.VISIBLE)
                    refreshBtnStatus()
                  }
                } else {
                  goneLiveStream()
                }
              } else {
                BizConfDialogUtil.selectStatusDialog(this@CustomMeetingActivity, resources.getString(R.string.getWebinartuiliu_failed), webinarBean.getMessage().toString(), resources.getString(R.string.sure), resources.getString(R.string.livestream_tryagain), this@CustomMeetingActivity)
              }
            }

            override fun onError(e: Throwable) {
              BizConfDialogUtil.selectStatusDialog(this@CustomMeetingActivity, resources.getString(R.string.getWebinartuiliu_failed), resources.getString(R.string.network_request_failed), resources.getString(R.string.sure), resources.getString(R.string.livestream_tryagain), this@CustomMeetingActivity)
            }

            override fun onComplete() {}
          })
    } else {
      BizConfDialogUtil.selectStatusDialog(this, resources.getString(R.string.getWebinartuiliu_failed), resources.getString(R.string.network_unable_connect), resources.getString(R.string.sure), resources.getString(R.string.livestream_tryagain), this)
    }
  }

  private fun getToken(time: String, webinarId: String): String {
    // Joins the prefix, time and id with "|" and returns MD5Tool.getMD5 of that text.
    val token = "YOUR_SIGN_SALT|$time|$webinarId"
    return MD5Tool.getMD5(token)
  }

  private fun goneLiveStream() {
    isShowButtonStartLiveStream(View.GONE)
  }

  private fun checkMudubinding(webinarId: String) {
    // Uses Date().time in milliseconds and MD5Tool.getMD5Digest, a different clock and hash call
    // from getwebinarData's token.
    val time = Date().time

    val token = "YOUR_SIGN_SALT|$time|$webinarId"
    val md5 = MD5Tool.getMD5Digest(token)


    val apiService = APITools.getApiService(this)
    apiService.checkMudubinding(webinarId, time.toString() + "", md5)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<CheckMuduBindingEntity> {
          override fun onSubscribe(d: Disposable) {}
          override fun onNext(checkMuduBindingEntity: CheckMuduBindingEntity) {
            // Only status 100 updates isMuDuBinding. Any other status alerts with the server
            // message and keeps the previous value, but muDuVisible still runs in both paths.
            // onError only alerts and leaves the entries as they were.
            if (100 == checkMuduBindingEntity.status) {
              Log.d(mTag, checkMuduBindingEntity.toString())
              val status = checkMuduBindingEntity.status
              Log.e(tuiliu, "查询目睹绑定结果:status=" + status)
              if (status == 100) {
                isMuDuBinding = checkMuduBindingEntity.isBinding
              }
            } else {
              BizConfDialogUtil.showSystemAlertDialog(this@CustomMeetingActivity, resources.getString(R.string.checkmudubinding_failed), checkMuduBindingEntity.getMessage())
            }
            muDuVisible()
            Log.e(tuiliu, "查询目睹绑定结果:CheckMuduBindingEntity status ====$isMuDuBinding")
          }

          override fun onError(e: Throwable) {
            Log.e(tuiliu, "查询目睹绑定结果:onError=$e")
            BizConfDialogUtil.showSystemAlertDialog(this@CustomMeetingActivity, resources.getString(R.string.checkmudubinding_failed), resources.getString(R.string.network_request_failed) + e.localizedMessage)
          }

          override fun onComplete() {}
        })
  }

  /**
   * 直播推流开关(业务自动开启)
   */
  fun liveStreamStatus() {
    Log.d(mTag, "Thread.currentThread().name=" + Thread.currentThread().name)
    // Starts with the stored values, which are still "" if no settings have arrived. Only
    // SDKERR_NO_PERMISSION counts as an immediate failure; any other result shows the progress bar
    // until onLiveStreamStatusChange hides it.
    val error = inMeetingService!!.inMeetingLiveStreamController.startLiveStreamWithStreamingURL(streamUrl, streamKey, liveUrl)
    if (error == MobileRTCSDKError.SDKERR_NO_PERMISSION) {
      progressBar2.setVisibility(View.GONE)//隐藏加载进度
      BizConfDialogUtil.showSystemAlertDialog(this, "", resources.getString(R.string.failed_livestream_tryagain))
    } else {
      progressBar2.setVisibility(View.VISIBLE)//显示点击加载进度
    }

  }

  /**
   * The companion is named CREATOR and implements Parcelable.Creator: createFromParcel delegates
   * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
   */
  companion object CREATOR : Parcelable.Creator<CustomMeetingActivity> {
    override fun createFromParcel(parcel: Parcel): CustomMeetingActivity {
      return CustomMeetingActivity(parcel)
    }

    override fun newArray(size: Int): Array<CustomMeetingActivity?> {
      return arrayOfNulls(size)
    }
  }
}
