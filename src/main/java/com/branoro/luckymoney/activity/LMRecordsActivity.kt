/*
 * Shows received and sent records as two tabs backed by a ViewPager2. onCreate sets the layout
 * before afterViews, which relies on those views. afterViews fills titleStr before attaching
 * TabLayoutMediator, so onConfigureTab can read a title for each page position.
 */
package com.branoro.luckymoney.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.branoro.luckymoney.R
import com.branoro.luckymoney.adapter.LMRecordsPageAdapter
import com.branoro.luckymoney.fragment.LMReceivedFragment
import com.branoro.luckymoney.fragment.LMSentFragment

/**
 * 收发记录
 */
class LMRecordsActivity : BaseRpActivity() {

    private lateinit var mAdapter: LMRecordsPageAdapter
    private lateinit var titleStr: Array<String>

    /**
     * 用来跳转到当前Activity类
     */
    companion object RecordsIntentFactory {

        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, LMRecordsActivity::class.java)

    }

    override fun isSupportSwipeBack(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before afterViews, because the findViewById calls there find nothing until the
        // content is set.
        setContentView(R.layout.lm_activity_records)
        afterViews()
    }

    fun afterViews() {
        // 执行标题栏显示逻辑
        toolbar!!.setBackgroundResource(R.color.white)
        (toolbar!!.findViewById<TextView>(getToolbarTitleId())).setTextColor(0xFF000000.toInt())
        setToolbarTitle(R.string.lm_records)

        // Order must match fragmentList: index 0 is received and index 1 is sent. onConfigureTab
        // looks up titles by this index.
        titleStr = arrayOf(getString(R.string.lm_i_received), getString(R.string.lm_i_sent))

        val fragmentList = mutableListOf<Fragment>()
        fragmentList.add(LMReceivedFragment.newInstance())
        fragmentList.add(LMSentFragment.newInstance())

        mAdapter = LMRecordsPageAdapter(this, fragmentList)
        findViewById<ViewPager2>(R.id.viewpager).adapter = mAdapter
        // Keeps one neighbouring page alive, so with two pages both fragments stay created while
        // switching tabs.
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 1
        // attach() builds one tab per adapter page and keeps the selected tab and the current page
        // in sync. It needs the adapter already set on the ViewPager2, which is why it comes after
        // the line above.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_layout), findViewById<ViewPager2>(R.id.viewpager), object : TabLayoutMediator.TabConfigurationStrategy {

            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // position is a page index. titleStr has two entries, matching the two fragments
                // given to the adapter.
                tab.text = titleStr[position]
            }
        }).attach()
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.white)
    }

}
