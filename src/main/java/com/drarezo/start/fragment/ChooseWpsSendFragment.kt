/*
 * Shows a non-cancellable dialog that lists the files to send (icon, name and size) and forwards
 * the user's choice to one registered listener. Callers chain setOnData, setOnClickListener and
 * show on one instance. The data and the listener must be in place before the view is created,
 * because initViews hands the list to the adapter and installs the key handler at that point.
 * Three buttons and any key press on the dialog all reach the listener, which decides what happens
 * next.
 */
package com.drarezo.start.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.drarezo.start.bean.ChooseWpsSendBean
import com.drarezo.util.StringUtils
import com.branoro.utils.FileUtil
import com.branoro.wrap.R

class ChooseWpsSendFragment : AppCompatDialogFragment() {


    companion object {
        /**
         * Created lazily on first read, so the getter never yields null; the private setter keeps
         * outside code from replacing the shared instance.
         */
        private var instance: ChooseWpsSendFragment? = null
            get() {
                if (field == null) {
                    field = ChooseWpsSendFragment()
                }
                return field
            }
            private set

        /**
         * The `!!` cannot fail, because reading instance always creates one when it is missing.
         */
        fun get(): ChooseWpsSendFragment {
            return instance!!
        }
    }

    private lateinit var mRootView: View

    @BindView(com.branoro.connect.R.id.recycler)
    lateinit var mRecyclerView: RecyclerView

    @BindView(R.id.name)
    lateinit var mName: TextView
    /**
     * Stays null until setOnClickListener is called; every callback site checks for null first.
     */
    private var mListener: OnClickListener? = null
    private lateinit var mAdapter: ChooseDocSendAdapter
    /**
     * Replaced wholesale by setOnData; the adapter keeps whatever list this field holds when
     * initViews runs.
     */
    var mDataList = ArrayList<ChooseWpsSendBean>()
    private fun initViews() {
        // The adapter holds this list reference, so a setOnData call after the view exists does
        // not change what is shown.
        mAdapter = ChooseDocSendAdapter(context!!, mDataList)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter

        // Touches outside the dialog and the back key cannot dismiss it, so closing is left to the
        // listener.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // Every key release the dialog receives triggers cancel, whatever the key.
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
                if (mListener != null && event?.action == KeyEvent.ACTION_UP) {
                    mListener!!.cancel()
                }
                // Only back is consumed; other keys still pass on to the dialog after cancel has
                // run.
                return i == KeyEvent.KEYCODE_BACK
            }
        })
    }

    @OnClick(R.id.pre_form)
    fun onClickCancel() {
        if (mListener != null) {
            mListener!!.cancel()
        }
    }

    @OnClick(R.id.send)
    fun onClickSend() {
        if (mListener != null) {
            mListener!!.onSend()
        }
    }

    @OnClick(R.id.send_online)
    fun onClickSendOnLine() {
        if (mListener != null) {
            mListener!!.onSendOnLine()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(com.branoro.connect.R.layout.fragment_choose_wps_send, container, false)
        ButterKnife.bind(this, mRootView)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
    }

    /**
     * Returns this so it can be chained with setOnData and show.
     */
    fun setOnClickListener(listener: OnClickListener): ChooseWpsSendFragment {
        mListener = listener
        return this
    }

    fun setOnData(data: ArrayList<ChooseWpsSendBean>): ChooseWpsSendFragment {
        mDataList = data
        return this
    }

    /**
     * With a null manager nothing is shown, but the same instance is still returned for chaining.
     */
    fun show(fragmentManager: FragmentManager?): ChooseWpsSendFragment {
        if (fragmentManager != null) {
            show(fragmentManager, "ChooseDocSendFragment")
        }
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    /**
     * Binds each ChooseWpsSendBean to one row; the item count follows the list size at the moment
     * of the call.
     */
    class ChooseDocSendAdapter(val context: Context, var data: List<ChooseWpsSendBean>) : RecyclerView.Adapter<ChooseDocSendAdapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(context).inflate(com.branoro.connect.R.layout.item_choose_wps_send, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.mTvName.text = data[position].name
            // Runs after the name is set, so it works on the full file name.
            StringUtils.setTextViewSpannableEllipsizeEnd(holder.mTvName)
            holder.mTvSize.text = data[position].size
            // The icon depends only on the file extension.
            holder.mImIcon.setImageResource(FileUtil.getFileIcon(data[position].ext))
        }

        /**
         * Looks up the three row views once per holder, so binding only assigns values.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var mTvName: TextView
            var mTvSize: TextView
            var mImIcon: ImageView

            init {
                mTvName = view.findViewById(com.aima.connect.ame.R.id.file_name)
                mTvSize = view.findViewById(com.aima.connect.ame.R.id.file_size)
                mImIcon = view.findViewById(R.id.iv_icon)
            }
        }

    }

    private fun initData() {
    }

    /**
     * cancel is called from the cancel button and from key events, onSend from send, and
     * onSendOnLine from send_online.
     */
    open interface OnClickListener {
        fun cancel()
        fun onSend()
        fun onSendOnLine()
    }
}
