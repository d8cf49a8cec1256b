/*
 * A screen that lists meeting-room devices fetched from the SDK and filters them as the user
 * types. onCreate shows a loading tip and requests the rooms. The success callback stores the full
 * list and builds the RecyclerView adapter, and search filters that stored list into the adapter.
 * meetingRoomList and meetingRoomAdapter are set only in that callback, so search does nothing
 * until it has run.
 */
package com.drarezo.meeting.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarezo.base.BaseActivity
import com.drarezo.base.BaseApplication
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.MeetingRoomInfo
import com.drarezo.muc.api.model.MeetingRoomModule
import com.drarezo.muc.core.MucCoreImpl
import com.drarezo.util.BuildConfigHelper
import com.branoro.connect.R

class MeetingRoomActivity : BaseActivity<BaseApplication>() {

	private lateinit var rvMeetingRoom: RecyclerView
	private lateinit var mSearchEdit: EditText
	private lateinit var meetingRoomAdapter: MeetingRoomAdapter
	private lateinit var meetingRoomList : ArrayList<MeetingRoomInfo>

	/**
	 * Builds a vertical layout manager and a new adapter around the given list on every call.
	 */
	private fun initRV(list: ArrayList<MeetingRoomInfo>){
		rvMeetingRoom.let {
			val linearLayoutManager = LinearLayoutManager(activity)
			linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
			it.layoutManager = linearLayoutManager
			meetingRoomAdapter = MeetingRoomAdapter(list, this)
			it.adapter = meetingRoomAdapter
		}
	}

	private fun search(keyWord: String){
		if (!::meetingRoomList.isInitialized || !::meetingRoomAdapter.isInitialized) return
		if (TextUtils.isEmpty(keyWord)){
			meetingRoomAdapter.setData(meetingRoomList)
		}else{
			val searchResult = ArrayList<MeetingRoomInfo>()
			meetingRoomList.forEach { homeInfo ->
				//名字或ip匹配即可
				if ((homeInfo.deviceName + homeInfo.ipAddress).contains(keyWord, true)){
					searchResult.add(homeInfo)
				}
			}
			meetingRoomAdapter.setData(searchResult)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.meeting_room_activity)
		rvMeetingRoom = findViewById(R.id.rv_meeting_room)
		mSearchEdit = findViewById(R.id.ed_search)
		setToolbarTitle("打开设备")
		// The loading tip shown here is hidden in both the success and the failure callback.
		showTips(1, "")
		MucSdk.getInstance().getMeetingRooms(object :MucCoreImpl.OnGetMeetingRoomListenner{
			override fun getMeetingRoomSucceed(meetingRoomModule: MeetingRoomModule?) {
				hideTipsDialog()
				meetingRoomList = meetingRoomModule?.list!!
				initRV(meetingRoomList)
			}

			override fun getMeetingRoomFail(code: Int, errorString: String?) {
				hideTipsDialog()
			}
		}, BuildConfigHelper.baseHost())

		mSearchEdit.addTextChangedListener(object : TextWatcher {
			// Filtering reruns on the full stored list after every edit.
			override fun afterTextChanged(s: Editable?) {
				search(s.toString())
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
						       after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
						   count: Int) {}
		})

	}

}
