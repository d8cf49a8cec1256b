/*
 * Shows a banner announcing a group audio or video call, filled from the arguments that
 * newInstance stores. onViewCreated reads the creator name and chat type to set the texts and the
 * icon. It also wires a banner click that passes the room id, creator uid and chat type to the
 * registered listener. The host switches the banner on and off with setTipVisible, but onPause
 * always hides it, so the host has to show it again after resuming.
 */
package com.drarezo.session.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.drarezo.base.LifecycleFragment
import com.branoro.connect.R

class AVChatTipFragment : LifecycleFragment() {
    interface AVChatTipClickListener {
        fun onJoinGroupAVChat(roomId: String, creatorUid: String, chatType: Int)
    }

    /**
     * Stays null until setClickListener is called, and clicks do nothing while it is null.
     */
    private var mListener: AVChatTipClickListener? = null

    /**
     * Returns false whenever no view exists, such as before onCreateView or after onDestroyView.
     */
    fun isTipVisible(): Boolean {
        return view != null && requireView().visibility == View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.p_session_layout_av_chat_tip, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * onResume does not restore visibility, so the tip stays hidden until setTipVisible(true) is
     * called.
     */
    override fun onPause() {
        super.onPause()
        if (view != null) {
            requireView().visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.lay_av_chatting_tip).setOnClickListener {
            if (mListener != null) {
                // The fragment needs an arguments bundle, as newInstance provides. Missing keys
                // fall back to empty strings and to chat type 1.
                mListener!!.onJoinGroupAVChat(arguments!!.getString(EXTRA_RID, ""), arguments!!.getString(EXTRA_CREATOR_UID, ""), arguments!!.getInt(EXTRA_CHAT_TYPE, 1))
            }
        }
        requireView().findViewById<TextView>(R.id.tv_session_av_chat_creator).text = String.format(getString(R.string.p_session_av_chat_creator_name), arguments!!.getString(EXTRA_CREATOR_NAME, ""))

        // Chat type 1 selects the video label and 2 the audio label. Any other value leaves the
        // layout's own text.
        when (arguments?.getInt(EXTRA_CHAT_TYPE, 1)) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_session_av_chat_type).text = getString(R.string.p_session_av_chat_top_video)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_session_av_chat_type).text = getString(R.string.p_session_av_chat_top_audio)
            }
        }

        // The icon follows the same mapping (1 for video, 2 for audio), and any other type keeps
        // the layout's default image.
        when (arguments?.getInt(EXTRA_CHAT_TYPE, 1)) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.ic_session_av_chat_type).setImageResource(R.drawable.ic_av_chat_tip_video)
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.ic_session_av_chat_type).setImageResource(R.drawable.ic_av_chat_tip_audio)
            }
        }
    }

    fun setClickListener(listener: AVChatTipClickListener) {
        mListener = listener
    }

    /**
     * Does nothing when the view does not exist, so the call is dropped rather than saved for
     * later.
     */
    fun setTipVisible(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        const val EXTRA_RID = "room_id"
        const val EXTRA_CREATOR_NAME = "creator_name"
        const val EXTRA_CHAT_TYPE = "chat_type"
        const val EXTRA_CREATOR_UID = "creator_uid"

        @JvmStatic
        fun newInstance(creatorName: String, creatorUid: String, roomId: String, chatType: Int): AVChatTipFragment {
            val fragment = AVChatTipFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_CREATOR_NAME, creatorName)
            bundle.putString(EXTRA_RID, roomId)
            bundle.putInt(EXTRA_CHAT_TYPE, chatType)
            bundle.putString(EXTRA_CREATOR_UID, creatorUid)
            fragment.arguments = bundle
            return fragment
        }
    }
}
