/*
 * Hosts a session list limited to service accounts. The activity inflates its view binding and
 * places SnSessionFragment in the main container, and fetches the service numbers' pushes (their
 * sessions then show in the list; a session opens SnChatActivity). SnSessionFragment is a V5SessionFragment
 * subclass that returns the SERVICE_NO filter, keeps the header hidden with a header count of
 * zero, and shows its own empty state. Pressing back runs the normal back handling first, then
 * logs a leave-page event through BundleHelper.
 */
package com.drarezo.session.activity

import android.os.Bundle
import android.view.View

import com.drarezo.im.api.type.SessionFilterType
import com.drarezo.session.fragment.V5SessionFragment
import com.drarezo.widget.McEmptyLayout
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.connect.databinding.PSessionActivityServerNoListBinding
import com.branoro.utils.FragmentUtil

import app.common.bundle.BundleHelper
import com.branoro.serviceno.bean.ServiceBean
import com.drarezo.log.MLog
import com.drarezo.session.bean.V5SessionBean
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ServerNoSessionListActivity : McBaseActivity() {
    lateinit var layoutBinding: PSessionActivityServerNoListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutBinding = PSessionActivityServerNoListBinding.inflate(layoutInflater)
        setContentView(layoutBinding.getRoot())
        // The fragment is replaced into the main container on every onCreate, including when the
        // activity is recreated.
        FragmentUtil.replaceFragment(supportFragmentManager,SnSessionFragment(),R.id.main)
        // the service numbers' pushes and sessions from their server
        Observable.fromCallable { ServiceBean.getInstance().syncPushes(this) }
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .subscribe({ V5SessionBean.getInstance().refresh() }, { MLog.e(it) })
    }

    override fun getActionBarTitle(): Int {
        return R.string.p_session_server_no
    }

    // Reports the page-leave event
    override fun onBackPressed() {
        super.onBackPressed()
        val bundle = Bundle()
        bundle.putString("module", "消息频道")
        bundle.putString("sub_module", "会话列表")
        bundle.putString("detail_module", "服务号")
        bundle.putString("page_name", "服务号")
        bundle.putString("page_path", this::class.java.name)
        BundleHelper.openWithBundle("leave_page", bundle)
    }

    class SnSessionFragment :V5SessionFragment(){
        override fun setEmptyView() {
            // The empty layout is tied to the session list and its adapter and pushed down by the
            // mc_px_40 dimension. When the list has no rows, it shows the no-service-account
            // message and image.
            McEmptyLayout.bindTarget(binding.sessionList)
                .bindAdapter(getAdapter())
                .padding(0,
                    requireContext().resources.getDimensionPixelSize(com.branoro.wrap.R.dimen.mc_px_40), 0, 0)
                .requestShowTargetView()
                .setStateAppearance(0, R.string.p_session_no_server_no_msg, R.drawable.p_session_img_empty_list)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Opts into the options menu so this fragment can contribute menu items.
            setHasOptionsMenu(true)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The header adapter is hidden and the main adapter is told it has no header rows, so
            // this list shows only sessions.
            getHeaderAdapter().setVisible(false)
            getAdapter().setHeaderCount(0)
        }

        override fun getFilterType(): SessionFilterType {
            return SessionFilterType.SERVICE_NO
        }

        override fun multiDone() {
            super.multiDone()
            // The header is hidden again after the parent's multi-select completion runs, so it
            // stays hidden on this screen.
            getHeaderAdapter().setVisible(false)
        }
    }
}
