/*
 * Lets the user pick a group type before creating a group. onCreate loads the type list through
 * GroupMarkHelper with a loading dialog. When only the common group type is available, the screen
 * goes straight to member selection and closes itself. Otherwise handleGroupTypes splits the types
 * into top cards (built-in types 0–9 and the department type 10) and rows in a custom section.
 * Every selection except the department card goes through toChoosePage, which opens ChooseActivity
 * with the type's extras and, if a user was passed in, preselects that user. A RefreshEvent
 * reloads the list without the loading dialog.
 */
package com.drarezo.session.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drarezo.contacts.choose.ChooseActivity
import com.drarezo.contacts.choose.SelectedViewModel
import com.drarezo.contacts.choose.item.SelectedItem
import com.drarezo.contacts.choose.item.UserSelectedItem
import com.drarezo.im.api.model.GroupTypeInfo
import com.drarezo.session.bean.GroupMarkHelper
import com.branoro.activity.McBaseActivity
import com.branoro.bean.UserAppAccess
import com.branoro.connect.R
import com.branoro.glide.GlideUtil
import com.branoro.model.OrganizationUser
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupTypeActivity : McBaseActivity() {

    companion object {
        /**
         * Read in handleGroupTypes; the department card appears only when this extra is true.
         */
        const val KEY_HAS_DEPART = "key_has_depart"
        /**
         * Holds a Serializable OrganizationUser; when it is present, toChoosePage preselects that
         * user.
         */
        const val KEY_USER = "key_user"

        @JvmStatic
        fun start(context: Context, hasDepart: Boolean) {
            val intent = Intent(context, GroupTypeActivity::class.java)
            intent.putExtra(KEY_HAS_DEPART, hasDepart)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, user: OrganizationUser) {
            val intent = Intent(context, GroupTypeActivity::class.java)
            intent.putExtra(KEY_HAS_DEPART, false)
            intent.putExtra(KEY_USER, user)
            context.startActivity(intent)
        }

        /**
         * Posting this event makes the activity reload the type list without showing the loading
         * dialog.
         */
        class RefreshEvent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_type)
        setToolbarTitle(R.string.p_session_group_create)
        getGroupTypeList(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        getGroupTypeList(false)
    }

    @SuppressLint("InflateParams")
    private fun addGroupTypeCustom(info: GroupTypeInfo) {
        val view = LayoutInflater.from(context)?.inflate(R.layout.view_group_type_item, null)
        if (view != null) {
            val icon = view.findViewById<ImageView>(R.id.group_type_item_icon)
            GlideUtil.loadGroupHead(icon, info.icon ?: "")

            val title = view.findViewById<TextView>(R.id.group_type_item_title)
            title.text = info.name

            val subtitle = view.findViewById<TextView>(R.id.group_type_item_subtitle)
            subtitle.text = info.description

            findViewById<LinearLayout>(R.id.group_type_custom_content).addView(view)
            view.tag = info
            RxView.clicks(view)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribe {
                        toChoosePage(info)
                    }
        }
    }

    /**
     * The loading dialog appears on subscribe when requested, and doFinally hides it after
     * success, error or disposal. Errors are only printed.
     */
    private fun getGroupTypeList(showLoading: Boolean) {
        GroupMarkHelper.cacheGroupTypeList(this).doOnSubscribe {
            if (showLoading)
                showLoading(false)
        }.doFinally {
            hideTipsDialog()
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ typeInfos ->
                    if (GroupMarkHelper.onlyCommonGroup()) {
                        // When only the common group exists, the picker is skipped: the chooser
                        // opens with the first type and this screen finishes.
                        toChoosePage(typeInfos[0])
                        finish()
                    } else {
                        handleGroupTypes(typeInfos)
                    }
                }, { it.printStackTrace() })
    }

    private fun handleGroupTypes(typeInfos: List<GroupTypeInfo>) {
        // Custom rows and top cards are cleared so a reload rebuilds them from the new list.
        findViewById<LinearLayout>(R.id.group_type_custom_content).removeAllViews()
        findViewById<LinearLayout>(R.id.group_type_top_layout).removeAllViews()
        var showCustomLayout = false
        for (info in typeInfos) {
            // Types 0–9 need group access, and type 10 needs department access plus
            // KEY_HAS_DEPART; any other type goes to the custom list. For example, with both
            // accesses granted and hasDepart false, the types [0, 10, 12] give one top card for 0,
            // no department card, and a visible custom section with a row for 12.
            when (info.type) {
                // built-in types, shown as cards at the top
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                    if (UserAppAccess.hasGroupAccess()) {
                        val renderTopGroupTypeItem = renderTopGroupTypeItem(info)
                        RxView.clicks(renderTopGroupTypeItem)
                                .throttleFirst(300, TimeUnit.MILLISECONDS)
                                .doOnNext { toChoosePage(info) }
                                .subscribe()
                    }
                }
                // department group
                10 -> {
                    if (UserAppAccess.hasGroupWithDepartAccess() && intent.getBooleanExtra(KEY_HAS_DEPART, false)) {
                        val renderTopGroupTypeItem = renderTopGroupTypeItem(info)
                        RxView.clicks(renderTopGroupTypeItem)
                                .throttleFirst(300, TimeUnit.MILLISECONDS)
                                .doOnNext {
                                    // The department card opens DepartGroupActivity rather than
                                    // the chooser, so no type extras are passed.
                                    val intent = Intent(activity, DepartGroupActivity::class.java)
                                    activity.startActivity(intent)
                                }
                                .subscribe()
                    }
                }
                else -> {
                    showCustomLayout = true
                    addGroupTypeCustom(info)
                }
            }
        }
        val customLayout = findViewById<LinearLayout>(R.id.group_type_custom)
        // The custom section is visible only if at least one type fell through to the else branch.
        customLayout.visibility = if (showCustomLayout) View.VISIBLE else View.GONE
    }

    @SuppressLint("InflateParams")
    private fun renderTopGroupTypeItem(info: GroupTypeInfo): View {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.view_group_type_card_item, null)
        val icon = view.findViewById<ImageView>(R.id.group_type_item_icon)
        GlideUtil.loadGroupHead(icon, info.icon ?: "")

        val title = view.findViewById<TextView>(R.id.group_type_item_title)
        title.text = info.name

        val subtitle = view.findViewById<TextView>(R.id.group_type_item_subtitle)
        subtitle.text = info.description

        val marginParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val margin = activity.resources.getDimension(com.branoro.wrap.R.dimen.mc_px_15).toInt()
        marginParams.marginStart = margin
        marginParams.marginEnd = margin
        marginParams.bottomMargin = margin
        findViewById<LinearLayout>(R.id.group_type_top_layout).addView(view, marginParams)
        return view
    }

    internal fun toChoosePage(info: GroupTypeInfo) {
        // Seeds the shared SelectedViewModel with the passed user before the chooser opens, so
        // that user starts out selected.
        if (intent.hasExtra(KEY_USER)) {
            val user = intent.getSerializableExtra(KEY_USER) as OrganizationUser
            val selectedItems = arrayListOf<SelectedItem>()
            selectedItems.add(UserSelectedItem(user))
            SelectedViewModel.attachViewModelProvider(activity).setSelectedItems(selectedItems, false)
        }
        // The chooser is opened with action type 4, a custom title, at least two members and
        // multi-select forced. The title is built from the type name, and the business type and
        // type id ride along as extras.
        val intent: Intent = ChooseActivity.intent(activity)
                .actionType(4)
                .supportCustomerTitle(true)
                .minSelectedCount(2)
                .forceMulti(true)
                .get()
        intent.putExtra("group_title", getString(R.string.p_session_group_type_create_text, info.name))
        intent.putExtra("group_business_type", info.type)
        intent.putExtra("group_type_id", info.id)
        startActivity(intent)
    }
}
