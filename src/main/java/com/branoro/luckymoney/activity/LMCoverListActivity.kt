/*
 * Shows a three-column grid of LMCoverInfo items that LMCoverListPresenter loads through the
 * BaseListActivity hooks, with a footer view after the items. Tapping an item opens
 * LMCoverSelectedDialog. Confirming in that dialog hands the chosen cover back to the calling
 * screen under the "lm_cover" extra with RESULT_OK and closes this screen. onCreate restyles the
 * toolbar and the list only after the base class has set up its views.
 */
package com.branoro.luckymoney.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branoro.luckymoney.R
import com.branoro.luckymoney.adapter.LMCoverAdapter
import com.branoro.luckymoney.base.BaseListActivity
import com.branoro.luckymoney.dialog.LMCoverSelectedDialog
import com.branoro.luckymoney.model.LMCoverInfo
import com.branoro.luckymoney.presenter.LMCoverListPresenter

/**
 * 红包主题页面
 */
class LMCoverListActivity : BaseListActivity<LMCoverInfo,
        LMCoverListPresenter.Callback, LMCoverAdapter.LMCoverHolder,
        LMCoverAdapter, LMCoverListPresenter>(), LMCoverListPresenter.Callback {

    /**
     * 用来跳转到当前Activity类
     */
    companion object CoverListIntentFactory {
        /**
         * The choice comes back only through setResult, so this screen should be launched in a way
         * that receives a result.
         */
        fun newIntent(context: Context): Intent = Intent(context, LMCoverListActivity::class.java)
    }

    override fun getListPresenter(): LMCoverListPresenter = LMCoverListPresenter(this, this)

    override fun getRecyclerViewAdapter(): LMCoverAdapter = LMCoverAdapter()

    /**
     * The span count of 3 puts three covers in each row.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(this, 3)

    override fun getFooterView(): View? {
        // Passing the RecyclerView as parent with attachToRoot false lets the footer's layout
        // parameters resolve against the list without attaching the footer to it.
        return LayoutInflater.from(this).inflate(R.layout.lm_view_footer_of_cover_list,
                findViewById<RecyclerView>(R.id.lm_recycler_view), false)
    }

    override fun getNavigationIconRes(): Int = R.drawable.lm_back_black

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, android.R.color.white)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first so the toolbar and R.id.lm_recycler_view exist for the lookups below.
        // getToolbar()!! throws if no toolbar is returned.
        super.onCreate(savedInstanceState)

        // 执行标题栏显示逻辑
        getToolbar()!!.setBackgroundResource(android.R.color.white)
        // 0xFF000000 is opaque black. The literal is a Long because it exceeds Int.MAX_VALUE, so
        // it needs toInt().
        getToolbar()!!.findViewById<TextView>(getToolbarTitleId()).setTextColor(0xFF000000.toInt())
        setToolbarTitle(R.string.lm_cover)

        // 执行背景显示逻辑
        findViewById<RecyclerView>(R.id.lm_recycler_view).background = getDrawable(R.color.lm_greyf4)

        // 执行填充边距显示逻辑
        val padding: Int = resources.getDimensionPixelSize(R.dimen.mc_px_7)
        // Sets side padding only, leaving the top and bottom of the list flush.
        findViewById<RecyclerView>(R.id.lm_recycler_view).setPadding(padding, 0, padding, 0)
    }

    /**
     * A null item does nothing. The dialog's click listener captures m and returns it to the
     * caller.
     */
    override fun onItemClicked(position: Int, m: LMCoverInfo?) {
        m?.let {
            val dialog = LMCoverSelectedDialog(this, it, View.OnClickListener {
                val intent = Intent()
                intent.putExtra("lm_cover", m)
                setResult(Activity.RESULT_OK, intent)
                finish()
            })
            dialog.show()
        }
    }

}
