/*
 * Wraps the conference video SDK behind one object. It holds the host-supplied MeetingContext and
 * records meeting status and ids in the MMKVExtension.memoryKV() store under the KEY_* constants.
 * onCreate(MeetingContext) must run first, because the status and id accessors force
 * androidContext() to be non-null. join applies the audio and video options, then registers a
 * status listener that writes status and ids to the store and reports them to the caller's
 * MeetingCallback. It also adds an end-button action sheet, then starts the meeting by URL or by
 * meeting id. logout and release read the stored status to decide whether to leave.
 */
package com.drarezo.meeting

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.drarezo.log.MLog
import com.drarezo.meeting.internal.BizSdk
import com.drarezo.meeting.internal.BizStatus
import com.drarezo.util.MMKVExtension
import com.drarezo.widget.dialog.McActionSheet
import meeting.confcloud.cn.bizaudiosdk.BizVideoService
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfEndClickListener
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfInviteRoomSystemListener
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizMeetingFinishedListener
import us.zoom.sdk.MeetingServiceListener
import us.zoom.sdk.RoomSystemDevice
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.MeetingStatus as ZoomMeetingStatus

object MeetingSdk {

    //如果外部使用的话 请先调用 onCreate 设置context
    var context: MeetingContext? = null

    /**
     * Stored by name as a string under KEY_MEETING_STATUS, and currentMeetingStatus matches it
     * back by that name.
     */
    enum class MeetingStatus{
        IDLE,//没有在视频会议中
        IN_MEETING,//在会议中
        MINIMIZED//会议后台化
    }

    const val KEY_MEETING_STATUS = "key_meeting_status"
    const val KEY_CURRENT_MEETING_ID = "key_currenet_meeting_id"
    const val KEY_CURRENT_MX_MEETING_ID = "key_current_mx_meeting_id"

    /**
     * Only refreshAccountInfo writes this, and nothing in this object reads it.
     */
    var account: Any? = null


    @JvmStatic
    fun androidContext(): Context?{
        return context?.context()
    }

    @JvmStatic
    fun callRoom(context: Context,name:String,ip:String,e164num:String,deviceType:String,callback: BizConfInviteRoomSystemListener){
        BizVideoService.getInstance(context).apply {
            addBizConfInviteRoomSystemListener(callback)
            RoomSystemDevice().apply {
                this.ip = ip
                this.name = name
                this.e164num = e164num
                bizConfcallOutRoomSystem(this)
            }
        }

    }


    @JvmStatic
    fun cancelCallRoom(context: Context):Boolean{
        return BizVideoService.getInstance(context).bizConfCancelCallOutRoomSystem()
    }

    @JvmStatic
    fun context(): MeetingContext?{
        return context
    }


    @JvmStatic
    fun initErrorMsg(): String{
        // Gives an empty string rather than null when BizSdk recorded no initialization error.
        return BizSdk.initializeError ?: ""
    }

    @JvmStatic
    fun initSuccess(): Boolean{
        // Treats a null or empty error message as success, so success means only that no error
        // text was recorded.
        return TextUtils.isEmpty(BizSdk.initializeError)
    }


    @JvmStatic
    fun kickedOut() {
        logout()
    }

    @JvmStatic
    fun logout() {
        // Only IN_MEETING leads to a leave; a stored MINIMIZED or IDLE status leaves the SDK
        // untouched.
        if (currentMeetingStatus() == MeetingStatus.IN_MEETING) {
            val instance = BizVideoService.getInstance(androidContext())
            // A non-host passes true and a host passes false, the same as the leave choice in the
            // action sheet in join.
            instance.leaveCurrentMeeting(!instance.isMeetingHost())
        }
    }

    @JvmStatic
    fun onCreate(ctx: MeetingContext) {
        // The context is assigned before BizSdk.onCreate, so androidContext() already resolves
        // during SDK setup.
        context = ctx
        BizSdk.onCreate(ctx, null)
    }

    /**
     * Evaluated once when the object initializes; nothing here refreshes it afterward.
     */
    var loginSuccess: Boolean = BizSdk.isInitSuccess()

    var loginErrorMsg: String? = null//登录错误信息

    fun onCreate(callback: MeetingCallback) {
        // Needs onCreate(MeetingContext) to have run first, or context!! throws.
        BizSdk.onCreate(context!!, callback)
    }

    @JvmStatic
    fun refreshAccountInfo(account: Any?) {
        this.account = account
    }

    fun loginZhumu(email:String?,pwd:String?,callback: MeetingCallback){
    }



    /**
     * Gives null when no id is stored, including after an IDLE status event clears it.
     */
    fun currentMeetingId() = MMKVExtension.memoryKV().getString(androidContext()!!, KEY_CURRENT_MEETING_ID, null)

    fun currentMeetingInfo(callback: MeetingCallback){
    }

    /**
     * Reads the stored name with IDLE as the default, so any unrecognized string also yields IDLE;
     * for example, "MINIMIZED" returns MINIMIZED, while "FOO" returns IDLE.
     */
    fun currentMeetingStatus(): MeetingStatus{
        MeetingStatus.values().forEach {
            if (it.name == MMKVExtension.memoryKV().getString(androidContext()!!, KEY_MEETING_STATUS, MeetingStatus.IDLE.name)){
                return it
            }
        }
        return MeetingStatus.IDLE
    }

    fun currentMxMeetingId() = MMKVExtension.memoryKV().getString(androidContext()!!, KEY_CURRENT_MX_MEETING_ID, null)

    fun join(context: Context, meetingParams: MeetingParams, callback: MeetingCallback?) {
        val meetingID = meetingParams.meetingId
        val joinUrl = meetingParams.joinUrl

        // 入会链接中的 uname 由 uid 替换为显示名
        val replaceJoinUrl = joinUrl?.let {
            MLog.i("Biz join url before: $it")
            it.replace("&uname=${MeetingSdk.context()?.uid() ?: ""}", "&uname=${MeetingSdk.context()?.displayName() ?: ""}"
                    , true)
        }
        MLog.i("Biz join url after: $replaceJoinUrl meetingParams:${meetingParams}")

        // The camera, microphone and preview options are applied before the meeting is started at
        // the end of this block, so they are in place when the SDK joins.
        BizVideoService.getInstance(context).run {
            setMeetingSettingCloseCamera(meetingParams.noVideo)//是否开启视频
            setAutoConnectVoIPWhenJoinMeeting(true)//进入是否开启音频
            setMuteMyMicrophoneWhenJoinMeeting(meetingParams.noAudio)//进入是否静音
            muteMyVideo(meetingParams.noVideo)//关闭视频
            muteMyAudio(meetingParams.noAudio)//是否静音
            ZoomSDK.getInstance().meetingService.run {

            }

            setDisableShowVideoPreviewWhenJoinMeeting(meetingParams.noVideo)//是否开启视频预览
            addMeetingFinishedListener(object : BizMeetingFinishedListener {
                override fun onMeetingFinished() {

                }

                override fun inMeetingStatus() {

                }
            })
            // A new listener is added on every join call; it goes when its meeting fails or ends,
            // so that it reports no later meeting under this one's id.
            ZoomSDK.getInstance().meetingService.addListener(object : MeetingServiceListener {
                override fun onMeetingStatusChanged(status: ZoomMeetingStatus?, code: Int, msg: Int) {
                    MLog.d("status:${status} code:$code msg:$msg")

                    when (status) {
                        // The ids and the status are stored before the callbacks fire, so callback
                        // code that reads currentMeetingId() sees the new meeting.
                        ZoomMeetingStatus.MEETING_STATUS_INMEETING -> {
                            setMeetingId(meetingID)
                            setMxMeetingId(meetingParams.mxMeetingId)
                            setMeetingStatus(MeetingStatus.IN_MEETING)
                            callback?.onSccess(null)
                            callback?.inMeeting(meetingID)
                        }

                        // Leaves the stored status and ids unchanged and only reports the code
                        // with the message that BizStatus maps from it.
                        ZoomMeetingStatus.MEETING_STATUS_FAILED,ZoomMeetingStatus.MEETING_STATUS_UNKNOWN -> {
                            callback?.onFailed(code, BizStatus.getStatus(code).msg)
                            ZoomSDK.getInstance().meetingService.removeListener(this)
                        }
                        // Resets the status to IDLE and clears both ids, which makes
                        // currentMeetingId() and currentMxMeetingId() return to null.
                        ZoomMeetingStatus.MEETING_STATUS_IDLE ->{
                            setMeetingStatus(MeetingStatus.IDLE)
                            setMeetingId(null)

                            setMxMeetingId(null)
                            callback?.onIdle()
                            ZoomSDK.getInstance().meetingService.removeListener(this)
                        }
                        else -> {}
                    }

                }
            })

            addBizConfEndButtonClickListener(object : BizConfEndClickListener {
                override fun onClickBizConfEndButton(clickContext: Context?, flag: Boolean) {
                    if (clickContext != null) {

                        // The sheet is shown only for a FragmentActivity, because it is attached
                        // through supportFragmentManager.
                        if (clickContext is FragmentActivity) {
                            val list = ArrayList<String>()
                            // The labels come from the context passed to join, not from
                            // clickContext, and the click handler later compares items against
                            // these same strings.
                            val leaveMeetingStr = context.getString(R.string.zm_bo_btn_leave_meeting)
                            val endMeetingStr = context.getString(R.string.zm_bo_btn_end_meeting)
                            list.add(leaveMeetingStr)
                            // Host status is read once, when the sheet is built, and that value
                            // decides both which options appear and which leave flag is used on
                            // click.
                            val isHost = isMeetingHost()
                            if (isHost){
                                list.add(endMeetingStr)
                            }
                            McActionSheet.ListAdapter<String>(list).run {
                                setOnItemClickListener(object : McActionSheet.OnItemClickListener<String> {
                                    override fun onItemClick(sheet: McActionSheet?, holder: McActionSheet.ItemHolder?, item: String?) {
                                        if (item == leaveMeetingStr){
                                            if (isHost){
                                                leaveCurrentMeeting(false)
                                            }else{
                                                leaveCurrentMeeting(true)
                                            }
                                        }else if(item == endMeetingStr){
                                            // Ending passes true to leaveCurrentMeeting and then
                                            // tells the caller which meetingID was ended.
                                            leaveCurrentMeeting(true)
                                            callback?.endMeeting(meetingID)

                                        }

                                    }

                                })
                                McActionSheet.Builder().apply {
                                    setAdapter(this@run)
                                }.build().show((clickContext as FragmentActivity).supportFragmentManager)
                            }

                        }

                    }
                }
            }, true)
            // A non-blank link takes priority (a /start link starts the meeting as host, a /join
            // link joins it); otherwise the meeting is joined by meetingId under the display name
            // from MeetingContext.
            if (!replaceJoinUrl.isNullOrBlank()) {

                if (isHostUrl(replaceJoinUrl) == true) startMeetingUrl(context, replaceJoinUrl) else joinMeetingUrl(context, replaceJoinUrl)

            } else {
                joinMeeting(androidContext(), MeetingSdk.context()?.displayName(), meetingParams.meetingId, null, null, null)
            }
        }
    }

    fun login(context: Context?,account: String?,token: String?,callback: MeetingCallback){
        // Reports success at once without using the account, the token or the context.
        callback.onSccess(null)
    }

    fun release(){
        // Does exactly what logout does, so it leaves only when the stored status is IN_MEETING.
        logout()
    }

    fun returnMeeting(){
        BizSdk.returnMeeting()
    }

    @Deprecated("主持人入会url")
    private fun isHostUrl(url:String?) = url?.contains("/start",false)

    @Deprecated("普通入会url")
    private fun isCommonJoinUrl(url:String?) = url?.contains("/join",false)



    fun setMeetingId(meetingId: String?) {
        MMKVExtension.memoryKV().putString(androidContext()!!, KEY_CURRENT_MEETING_ID, meetingId)
    }

    fun setMeetingStatus(meetingStatus: MeetingStatus) {
        MMKVExtension.memoryKV().putString(androidContext()!!, KEY_MEETING_STATUS, meetingStatus.name)
    }

    fun setMxMeetingId(meetingId: String?) {
        MMKVExtension.memoryKV().putString(androidContext()!!,KEY_CURRENT_MX_MEETING_ID,meetingId)
    }

    /**
     * Returns null until a MeetingContext has been set.
     */
    fun uid() = context?.uid()

}
