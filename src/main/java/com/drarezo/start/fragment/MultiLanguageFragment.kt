/*
 * Shows a bottom sheet that lists the languages translation supports and passes the one the user
 * taps to a caller-supplied listener, then closes. The list comes from a JSON string cached in
 * MMKV memory storage. When that cache is empty, TranslateHelper fetches the list on an IO thread,
 * the result is cached on the main thread, and initData runs again to fill the adapter. Callers
 * chain setMultiType, setOnItemClickListener and show, because each returns the fragment. Checked
 * state lives on the shared LanguageItemBean objects, which the adapter both reads and changes.
 */
package com.drarezo.start.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.drarezo.start.bean.LanguageItemBean
import com.drarezo.tanslate.TranslateHelper
import com.drarezo.util.LocaleHelper
import com.drarezo.util.MMKVExtension
import com.drarezo.widget.McCheckBox
import com.branoro.bean.ConfigBean
import com.branoro.connect.R
import com.branoro.connect.databinding.FragmentMultiLanguageLayBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MultiLanguageFragment : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView, so initViews must run after view creation for the title and
     * RecyclerView calls to take effect.
     */
    private var binding: FragmentMultiLanguageLayBinding? = null
    private var mAdapter: MultiLanguageAdapter? = null

    private var mListener: OnItemClickListener? = null

    /**
     * This same list instance is handed to the adapter, so clearing and refilling it in initData
     * changes what the adapter shows without replacing its data reference.
     */
    private var mDataList = arrayListOf<LanguageItemBean>()

    private var mMultiType: Int = TRANSLATE

    companion object {
        //翻译选择
        internal const val TRANSLATE = 1

        private var instance: MultiLanguageFragment? = null

        /**
         * Returns the fragment while its view lives, and a new one once the sheet has closed or
         * its screen has finished, so callers set the listener and type on every show.
         */
        fun get(): MultiLanguageFragment {
            return instance()
        }

        private fun instance(): MultiLanguageFragment {
            if (instance == null) {
                instance = MultiLanguageFragment()
            }
            return instance!!
        }

        private fun setInstance(instance: MultiLanguageFragment) {
            this.instance = instance
        }
    }

    private fun getSupportLan() {
        TranslateHelper.getSupportLan(requireContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<List<LanguageItemBean>>(context) {
                    override fun onFailed(e: Throwable?) {
                        MLog.e(e)
                    }

                    override fun report(context: Context?, e: Throwable?) {
                    }

                    override fun onSuccess(result: List<LanguageItemBean>?) {
                        val json = Gson().toJson(result)
                        // Writes under the key that initData reads, so the initData call that
                        // follows takes the cached branch. An empty result is stored as "[]",
                        // which is not empty, so it does not start another fetch.
                        MMKVExtension.memoryKV().putString(context!!, "sys_translate_support_language", json)
                        initData()
                    }

                })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initData() {
        // Clearing first keeps repeated calls from duplicating rows, for example after the fetch
        // callback runs initData again.
        mDataList.clear()

        //从本地缓存获取支持的翻译语言列表
        val supportLanguage: String? = MMKVExtension.memoryKV().getString(requireContext(), "sys_translate_support_language", null)

        // On an empty cache the fetch runs asynchronously, and the adapter below is notified with
        // the cleared list. The sheet stays empty until onSuccess reloads it.
        if (supportLanguage.isNullOrEmpty()) {
            getSupportLan()
        } else {
            val list = Gson().fromJson(supportLanguage, Array<LanguageItemBean>::class.java).toList()
            mDataList.addAll(list)
        }

        mAdapter?.data = mDataList
        mAdapter?.notifyDataSetChanged()
    }

    private fun initViews() {
        // Only TRANSLATE sets a title, and any other type keeps the layout's own title text.
        when {
            mMultiType == TRANSLATE -> {
                binding?.tvTitle?.text = getString(R.string.p_start_lang_translate)
            }
        }

        mAdapter = MultiLanguageAdapter(requireContext(), mDataList, object : MultiLanguageAdapter.OnAdapterItemClickListener {
            // The caller is told about the choice before the sheet is dismissed.
            override fun onItemClick(position: Int, itemBean: LanguageItemBean) {
                mListener?.onItemClick(position, itemBean)
                dismissDialog()
            }
        })
        binding?.rvLanguageList?.layoutManager = LinearLayoutManager(requireContext())
        binding?.rvLanguageList?.adapter = mAdapter
    }

    fun dismissDialog() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.bottom_sheet_dialog)
        if (mListener == null) {
            // recreated by the system: the caller's listener was not kept
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentMultiLanguageLayBinding.inflate(inflater, container, false)
        binding?.tvCancel?.setOnClickListener {
            dismiss()
        }

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
    }

    fun setMultiType(type: Int) = apply {
        mMultiType = type
    }

    fun setOnItemClickListener(listener: OnItemClickListener) = apply {
        mListener = listener
    }

    /**
     * A null manager shows nothing, and neither does a sheet already added. showNow adds it at
     * once, so a second tap before the next frame finds it added. The fixed tag is the one
     * FragmentManager records for this dialog.
     */
    fun show(fragmentManager: FragmentManager?) = apply {
        fragmentManager?.let {
            if (!isAdded) showNow(it, "MultiLanguageFragment")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (instance === this) instance = null
    }

    interface OnItemClickListener {
        /**
         * @param itemBean 用于翻译时的回调
         */
        fun onItemClick(position: Int, itemBean: LanguageItemBean)
    }

    /**
     * Binds each language row to a name and a checkbox. Clicks on either view mark that row as the
     * only checked one and then report it through the listener.
     */
    class MultiLanguageAdapter(val context: Context, var data: List<LanguageItemBean>, val listener: OnAdapterItemClickListener?) : RecyclerView.Adapter<MultiLanguageAdapter.ViewHolder>() {

        interface OnAdapterItemClickListener {
            fun onItemClick(position: Int, itemBean: LanguageItemBean)
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var mTvName: TextView = view.findViewById(com.branoro.wrap.R.id.tv_name)
            var mCheckBox: McCheckBox = view.findViewById(R.id.check_box)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiLanguageAdapter.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_multi_language_lay, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: MultiLanguageAdapter.ViewHolder, position: Int) {
            holder.mTvName.text = data[position].getEntype().trim()
            holder.mCheckBox.isChecked = data[position].isChecked

            //判断当前用户语言是否支持翻译，让列表默认选中此项
            if (ConfigBean.getInstance().get("sys_translate_language", LocaleHelper.getLocale(context).language).equals(data[position].getType(), ignoreCase = true)) {
                holder.mCheckBox.isChecked = true
                data[position].isChecked = true
            }

            holder.itemView.setOnClickListener {
                listener?.let {
                    // Uses layoutPosition read at click time rather than the bind-time position,
                    // so the row reported matches where the view currently sits. Refreshing first
                    // means the bean passed on is already marked checked.
                    refreshStatus(holder, holder.layoutPosition)
                    listener.onItemClick(holder.layoutPosition, data[holder.layoutPosition])
                }
            }

            // The checkbox gets the same handler as the row, so tapping either one selects the
            // item.
            holder.mCheckBox.setOnClickListener {
                listener?.let {
                    refreshStatus(holder, holder.layoutPosition)
                    listener.onItemClick(holder.layoutPosition, data[holder.layoutPosition])
                }
            }
        }

        override fun getItemCount() = data.size

        private fun refreshStatus(holder: ViewHolder, position: Int) {
            // Only the element at position ends up checked. For four items and position 2 this
            // gives false, false, true, false. It uses indexOf, so each bean's index is found
            // through equality.
            data.forEach {
                it.isChecked = data.indexOf(it) == position
            }
            notifyDataSetChanged()
        }
    }

}
