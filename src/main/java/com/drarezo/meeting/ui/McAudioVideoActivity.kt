/*
 * Runs the one-to-one audio or video call screen, either as the caller waiting for an answer
 * (action 1) or as the callee deciding whether to answer (action 2). onCreate first reads the
 * intent extras, then starts fetching the other user's organization profile, and only
 * after that lookup picks the layout, creates the meeting chat on the server for outgoing calls,
 * and registers the IM listener. The meetingId comes from the intent for incoming calls and from
 * the create response for outgoing calls, and the hang-up, refuse and accept buttons all act on
 * it. The companion builders are the intended way to start this activity, because they write the
 * extras that initData reads.
 */
package com.drarezo.meeting.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.drarezo.base.BaseActivity
import com.drarezo.base.BaseApplication
import com.drarezo.base.TipsDialogDelegate
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.MeetingChatListener
import com.drarezo.im.api.model.IMMessage
import com.drarezo.log.MLog
import com.drarezo.meeting.model.MeetingDetail
import com.drarezo.meeting.model.MeetingMember
import com.drarezo.meeting.model.MeetingResult
import com.drarezo.meeting.rest.MeetingApi
import com.drarezo.meeting.rest.request.MeetingChatCreateRequest
import com.drarezo.meeting.rest.request.MeetingRequest
import com.drarezo.meeting.utils.NoticeManager
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McTipsDialogDelegate
import com.branoro.fragment.McDialogFragment
import com.branoro.connect.R
import com.branoro.connect.databinding.MeetingWaitingChatBinding
import com.branoro.core.impl.Organization
import com.branoro.glide.GlideUtil
import com.branoro.model.OrganizationUser
import com.branoro.rest.OrgRequestHeaderBuilder
import com.branoro.rest.result.OrgObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class McAudioVideoActivity : BaseActivity<BaseApplication>() {

    /**
     * Other party's uid from TO_UID_KEY; if it is null the profile lookup is made with an empty
     * string.
     */
    private var touid: String? = null
    private var toAppKey: String? = null
    private var sceneType: Int = 0
    private var contactType: Int = 0
    /**
     * 1 means outgoing call and 2 means incoming call, the values written by the two companion
     * builders.
     */
    private var callAction = 1

    /**
     * Null for an outgoing call until createForChat succeeds; for an incoming call it is taken
     * from the intent.
     */
    var meetingId: String? = null
    /**
     * Set only on the outgoing path, and read when the callee's accept message arrives.
     */
    var mDetailData: MeetingDetail? = null
    /**
     * Set when hang-up is tapped before createForChat has returned a meetingId.
     */
    private var hangUpPending = false

    private lateinit var binding: MeetingWaitingChatBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MeetingWaitingChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initData()
        // initData must run first so touid is set; the lookup runs on the io scheduler and its
        // callbacks run on the main thread.
        Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), touid
                ?: "", BuildConfigHelper.appKey()).compose(bindToLifecycle<OrganizationUser>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : OrgObserver<OrganizationUser>(context) {
            // On failure the screen closes without registering the IM listener or starting the
            // ring.
            override fun onFailed(p0: Throwable?) {
                ToastUtils.showShort(baseContext, getString(R.string.mc_get_user_info_error))
                finish()
            }

            override fun onSuccess(result: OrganizationUser?) {
                // A null profile skips both the UI and the meeting creation, but the listener and
                // the float flag are still set.
                result?.let {
                    doUIAction(it)
                    doNetAction(it.name ?: "")
                }
                initImListener()
                NoticeManager.isShowFloat = true
            }
        })
    }


    private fun doNetAction(toName: String) {
        // Only the caller creates the meeting; the callee already received the meetingId through
        // the intent.
        if (callAction == 1) {
            val members = mutableListOf<MeetingMember>()
            // The member list always holds two entries, the current user first and then the callee
            // with the name taken from the profile.
            val curMember = MeetingMember(MucSdk.uid(), MucSdk.appKey(), MucSdk.curUserInfo().name)
            val otherMember = MeetingMember(touid, toAppKey, toName)
            members.add(curMember)
            members.add(otherMember)
            val request = MeetingChatCreateRequest().apply {
                this.members = members
                this.contactType = this@McAudioVideoActivity.contactType
                this.callType = 1
                this.toId = touid
            }
            // bindToLifecycle ties the request to the activity's lifecycle; the call runs on the
            // io scheduler and the results are handled on the main thread.
            MeetingApi.client.createForChat(request).compose(bindToLifecycle<MeetingResult<MeetingDetail>>()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: MeetingResult<MeetingDetail>? ->
                        if (result!!.success()) {
                            meetingId = result.data.meetingId
                            mDetailData = result.data
                            if (hangUpPending) binding.layAvChatAudioWaiting.ivAvHangUp.performClick()
                        } else if (result.code == 80005) {
                            ToastUtils.showShort(this@McAudioVideoActivity, R.string.meeting_tips_in_meeting)
                            finish()
                        } else {
                            ToastUtils.showShort(this@McAudioVideoActivity, result.msg)
                            finish()
                        }
                    }, { e: Throwable ->
                        MLog.e(e)
                        hideTipsDialog()
                        ToastUtils.showShort(this@McAudioVideoActivity, getString(R.string.ne_meeting_error_server))
                        finish()
                    }, {
                        hideTipsDialog()
                    })
        }
    }

    override fun getTipsDialogDelegate(): TipsDialogDelegate {
        return McTipsDialogDelegate(this)
    }

    private fun initData() {
        touid = intent.getStringExtra(TO_UID_KEY)
        toAppKey = intent.getStringExtra(TO_APP_KEY)
        sceneType = intent.getIntExtra(SCENE_TYPE_KEY, 0)
        contactType = intent.getIntExtra(CONTACT_TYPE_KEY, 0)
        // Defaults to 1, so an intent without ACTION_KEY behaves as an outgoing call.
        callAction = intent.getIntExtra(ACTION_KEY, 1)
        // Only joinMeetingChat writes this extra.
        meetingId = intent.getStringExtra(MEETING_ID_KEY);
    }

    private fun initImListener() {
        MIMClient.registerListener(lifecycle, object : MeetingChatListener {
            override fun onMeetingChatCreate(message: IMMessage) {
                super.onMeetingChatCreate(message)
            }

            override fun onMeetingChatEnd(message: IMMessage) {
                super.onMeetingChatEnd(message)
                // The message body is parsed as JSON, and the screen closes only when its
                // meetingId matches this call, so end events for other meetings are ignored.
                val jsonObject = JSONObject(message.body)
                if (jsonObject.optString("meetingId") == meetingId) {
                    finish()
                }
            }

            override fun onMeetingChatReceive(message: IMMessage) {
                super.onMeetingChatReceive(message)
                // This only reacts when the accept message is addressed to the current user, and
                // then it joins using the id returned by createForChat; the fifth argument is true
                // only for contactType 1.
                if (MucSdk.uid() == message.toId) {
                    McMeetingActivity.joinMeetingOnline(context, mDetailData?.meetingId, null, false, contactType == 1, false)
                    finish()
                }
            }

            // Refuse and timeout close the screen without checking which meeting the message
            // refers to.
            override fun onMeetingChatRefuse(message: IMMessage) {
                super.onMeetingChatRefuse(message)
                finish()
            }

            override fun onMeetingChatTimeOut(message: IMMessage) {
                super.onMeetingChatTimeOut(message)
                finish()
            }
        })
    }

    /**
     * Caller layout: shows the head and waiting panels and hides the receive panel.
     */
    private fun showCallingWaitingUI(user: OrganizationUser) {
        binding.layAvChatHead.root.visibility = View.VISIBLE
        binding.layAvChatAudioWaiting.root.visibility = View.VISIBLE
        binding.layAvChatReceiveCall.root.visibility = View.GONE
        GlideUtil.createContactHead(
                binding.layAvChatHead.ivAvUserHead,
                user.uid,
                user.appkey
        )
        binding.layAvChatHead.tvAvUserName.text = user.name ?: user.uid
        //正在等待对所接听语音消息
        val tipContent = resources.getString(R.string.meeting_chat_waiting_audio_message)
        binding.layAvChatHead.tvAvAudioChatWaitingTips.text = tipContent
        // Hang-up sends reject for the current meetingId, waiting for createForChat if it has
        // not returned one yet; the screen closes on completion or on error.
        binding.layAvChatAudioWaiting.ivAvHangUp.setOnClickListener {
            if (meetingId == null) {
                hangUpPending = true
                return@setOnClickListener
            }
            val request = MeetingRequest().apply {
                meetingId = this@McAudioVideoActivity.meetingId
            }
            MeetingApi.client.reject(request).compose(
                    bindToLifecycle<MeetingResult<String>>()
            ).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
            ).subscribe(
                    { },
                    { e: Throwable ->
                        MLog.e(e)
                        ToastUtils.showShort(this@McAudioVideoActivity, getString(R.string.ne_meeting_error_server))
                        finish()
                    },
                    {
                        finish()
                    }
            )
        }
    }

    /**
     * Callee layout: hides the waiting panel and shows the refuse and receive panel.
     */
    private fun showReceiveCallUI(user: OrganizationUser) {
        binding.layAvChatHead.root.visibility = View.VISIBLE
        binding.layAvChatAudioWaiting.root.visibility = View.GONE
        binding.layAvChatReceiveCall.root.visibility = View.VISIBLE
        GlideUtil.createContactHead(
                binding.layAvChatHead.ivAvUserHead,
                user.uid,
                user.appkey
        )
        binding.layAvChatHead.tvAvUserName.text = user.name ?: user.uid
        // Starts with the audio tip; contactType 1 or 2 then sets the tip and the receive icon,
        // and any other value keeps the audio tip and the layout's own icon.
        var tipContent = resources.getString(R.string.meeting_chat_invite_audio_tip)
        when (contactType) {
            1 -> {
                tipContent = getString(R.string.meeting_chat_invite_audio_tip)
                binding.layAvChatReceiveCall.ivAvReceive.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.av_chat_audio_float_receive))
            }
            2 -> {
                tipContent = getString(R.string.meeting_chat_invite_video_tip)
                binding.layAvChatReceiveCall.ivAvReceive.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.av_chat_video_float_receive))
            }
        }
        binding.layAvChatHead.tvAvAudioChatWaitingTips.text = tipContent
        binding.layAvChatReceiveCall.layAvRefuse.setOnClickListener {
            // Refuse uses the MeetingApi.reject(meetingId) helper and, as with hang-up, closes the
            // screen when the call completes or fails.
            MeetingApi.reject(meetingId).compose(bindToLifecycle<MeetingResult<String>>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { },
                    { e: Throwable ->
                        MLog.e(e)
                        hideTipsDialog()
                        ToastUtils.showShort(this@McAudioVideoActivity, getString(R.string.ne_meeting_error_server))
                        finish()
                    },
                    {
                        hideTipsDialog()
                        finish()
                    }
            )
        }
        binding.layAvChatReceiveCall.layAvReceive.setOnClickListener {
            // Accepting joins with the meetingId from the intent directly; no server call is made
            // here before the jump.
            McMeetingActivity.joinMeetingOnline(context, meetingId, null, false, contactType == 1, false)
            finish()
        }
    }

    /**
     * NoticeManager.release pairs with the ring started in doUIAction and runs before
     * super.onDestroy.
     */
    override fun onDestroy() {
        hideTipsDialog()
        NoticeManager.release()
        super.onDestroy()
    }


    private fun doUIAction(user: OrganizationUser) {
        // The ring and the float flag are set before the layout is chosen, so a callAction other
        // than 1 or 2 still rings but shows neither panel.
        NoticeManager.ring()
        NoticeManager.isShowFloat = true
        when (callAction) {
            1 -> {
                showCallingWaitingUI(user)
            }
            2 -> {
                showReceiveCallUI(user)
            }
            else -> {
            }
        }
    }

    /**
     * Builds a non-cancelable dialog wrapped in McDialogFragment; the only way out is OK, which
     * closes the activity.
     */
    fun showErrorDialog(error: String?) {
        val dialog = AlertDialog.Builder(this)
                .setMessage(error)
                .setPositiveButton(android.R.string.ok
                ) { _, _ -> finish() }
                .setCancelable(false)
                .create()
        val dialogFragment = McDialogFragment.newInstance(dialog)
        dialogFragment.isCancelable = false
        dialogFragment.show(supportFragmentManager)
    }

    override fun showLoading() {
        showLoading(false)
    }

    override fun hasActionbar(): Boolean {
        return false
    }

    override fun disableConvertActivityFromTranslucent(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return 0
    }

    companion object {
        const val TO_UID_KEY = "TO_UID_KEY"
        const val TO_APP_KEY = "TO_APP_KEY"
        const val SCENE_TYPE_KEY = "SCENE_TYPE"
        const val CONTACT_TYPE_KEY = "CONTACT_TYPE"
        const val ACTION_KEY = "CALL_ACTION"
        const val MEETING_ID_KEY = "MEETING_ID"

        /**
         * 创建音视频单聊
         */
        @JvmStatic
        fun createAudioVideoSingle(
                context: Context,
                touid: String,
                toAppKey: String,
                sceneType: Int,
                contactType: Int
        ) {
            // Extras for an outgoing call: fixed action 1 and no meeting id, so doNetAction
            // creates the meeting.
            val bundle = Bundle()
            bundle.putString(TO_UID_KEY, touid)
            bundle.putString(TO_APP_KEY, toAppKey)
            bundle.putInt(SCENE_TYPE_KEY, sceneType)
            bundle.putInt(CONTACT_TYPE_KEY, contactType)
            bundle.putInt(ACTION_KEY, 1)
            val intent = Intent(context, McAudioVideoActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * 加入即时会话
         * @param context
         * @param touid 对方id
         * @param contactType 类型 1：语音 2：视频
         */
        @JvmStatic
        fun joinMeetingChat(
                context: Context,
                touid: String?,
                meetingId: String?,
                contactType: Int?
        ) {
            // Extras for an incoming call: the app key stored is the current SDK's own app key,
            // not the caller's.
            val bundle = Bundle()
            bundle.putString(TO_UID_KEY, touid)
            bundle.putString(TO_APP_KEY, MucSdk.appKey())
            bundle.putString(MEETING_ID_KEY, meetingId)
            // When contactType is null the extra is left out, so initData reads 0 and
            // showReceiveCallUI keeps its audio defaults.
            contactType?.let {
                bundle.putInt(CONTACT_TYPE_KEY, it)
            }
            // Action 2 makes doUIAction show the receive layout and doNetAction skip meeting
            // creation.
            bundle.putInt(ACTION_KEY, 2)
            val intent = Intent(context, McAudioVideoActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
