/*
 * Loads an organization user, asks the server which detail fields the current user may see, and
 * offers that user's phone numbers in an action sheet to call. The fragment is added with a tag
 * and no container. onAttach starts handleData, which goes to fetchUser when only a uid and appkey
 * were passed, or straight to fetchUserAccess when a user was passed, then on to showOptionSheet.
 * Each failure shows a toast and calls dismiss, so the fragment does not stay attached once its
 * work is over. showCallActionSheet in the companion is the entry point and sets the arguments
 * this flow reads.
 */
package com.drarezo.contacts.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import androidx.fragment.app.FragmentActivity
import app.common.bundle.BundleHelper
import com.drarezo.base.BaseApplication
import com.drarezo.base.BaseFragment
import com.drarezo.log.MLog
import com.drarezo.util.LocaleHelper
import com.drarezo.util.PhoneUtils
import com.drarezo.util.ResUtils
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.connect.R
import com.branoro.core.impl.Organization
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import com.branoro.rest.OrgRequestHeaderBuilder
import com.branoro.rest.result.OrgObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class OrgCallFragment : BaseFragment() {
    /**
     * Loading starts at attach time, so the arguments must already be set when the fragment is
     * added, as both showCallActionSheet overloads do.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        handleData()
    }

    private fun handleData() {
        showLoading()
        val arguments = arguments
        // A user passed in the arguments skips the network lookup, and the uid/appkey entry point
        // always leaves it null.
        val user: OrganizationUser? =
            arguments?.getSerializable(EXTRA_USER) as OrganizationUser?
        if (user == null) {
            fetchUser()
        } else {
            fetchUserAccess(user)
        }
    }

    private fun fetchUser() {
        // A missing uid becomes an empty string, not null, so the request is still made.
        val uid = arguments?.getString(EXTRA_UID) ?: ""
        val appkey = arguments?.getString(EXTRA_APPKEY)
        Organization.getInstance(activity).getUser(OrgRequestHeaderBuilder.max(), uid, appkey)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                showLoading()
            }
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : OrgObserver<OrganizationUser>(requireContext()) {
                override fun onSuccess(value: OrganizationUser) {
                    fetchUserAccess(value)
                }

                override fun onFailed(e: Throwable) {
                    MLog.e(e)
                    ToastUtils.showShort(
                        requireContext(),
                        requireContext().getString(R.string.network_error)
                    )
                    // On failure the fragment removes itself after the toast.
                    dismiss()
                }

                override fun onFinal() {
                    hideTipsDialog()
                }
            })
    }

    private fun fetchUserAccess(user: OrganizationUser) {
        // The locale and the user's empId go to the access check, whose VCardExtInfo later decides
        // whether the mobile number may be listed.
        val lang: String = LocaleHelper.getLocale(requireContext()).toString()
        val organization = Organization.getInstance(requireContext())
        organization.orgClient.checkUserDetailAccess(lang, user.empId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess){
                    hideTipsDialog()
                    // With null data the loading dialog is hidden and no sheet is shown.
                    it.data?.let { vCardExtInfo ->
                        showOptionSheet(user,vCardExtInfo)
                    }
                }else{
                    // A refused check removes the fragment and shows the server's own message.
                    dismiss()
                    ToastUtils.showShort(requireContext(),it.msg)

                }
            }, {
                dismiss()
                MLog.i(it.message)
                ToastUtils.showShort(
                    requireContext(),
                    requireContext().getString(R.string.network_error)
                )
            })
    }

    //显示电话服务
    private fun showOptionSheet(user: OrganizationUser, extInfo: VCardExtInfo) {
        // Each entry pairs a format string resource id with the number that fills it in, and the
        // id also picks the dial path when the entry is clicked.
        val list = arrayListOf<Pair<Int, String>>()
        val context = BaseApplication.getInstance()
        // When the resource value is 1, the numbers are blanked out of the sheet titles but are
        // still used when an entry is clicked.
        val hideContactNumber = ResUtils.getIntegerByName(context, "f_hide_contact_number", 0) == 1
        if (!TextUtils.isEmpty(user.mobile)) {
            // The mobile number is listed only if the access check returned an FD_Mobile field,
            // even when the user record has a mobile.
            if (extInfo.fieldList.any { it.fieldCode == "FD_Mobile" }) {
                list.add(Pair(R.string.p_search_mobile_format, user.mobile))
            }
        }
        var shortTel: String? = null
        // contactExtras is JSON, and optString gives an empty value for a missing key, which
        // isEmpty then skips. short_phone is added right away while short_tel is held back, so the
        // order is mobile, short phone, telephone, short tel. Malformed JSON is logged and the
        // other numbers are still listed.
        if (!TextUtils.isEmpty(user.contactExtras)) {
            try {
                val jsonObject = JSONObject(user.contactExtras)
                val shortPhone = jsonObject.optString("short_phone")
                shortTel = jsonObject.optString("short_tel")
                if (!TextUtils.isEmpty(shortPhone)) {
                    list.add(Pair(R.string.p_search_phone_no_format, shortPhone))
                }
            } catch (e: JSONException) {
                MLog.e(e)
            }
        }
        if (!TextUtils.isEmpty(user.telephonenumber)) {
            list.add(Pair(R.string.p_search_tel_format, user.telephonenumber!!))
        }
        if (!TextUtils.isEmpty(shortTel)) {
            list.add(Pair(R.string.p_search_tel_no_format, shortTel!!))
        }
        // With no numbers at all, a tip is shown instead of the sheet.
        if (list.isEmpty()) {
            showTips(
                4,
                getString(R.string.p_search_no_contact_number)
            )
        } else {
            val adapter = object :
                McActionSheet.ListAdapter<Pair<Int, String>>(list) {
                override fun getTitle(
                    context: Context,
                    option: Pair<Int, String>
                ): String {
                    // option.first is never null, since every Pair above is built with a resource
                    // id.
                    return context.getString(
                        option.first!!,
                        if (hideContactNumber)"" else option.second
                    )
                }
            }
            // This listener sends mobile entries through phoneCall and every other number straight
            // to PhoneUtils.dial, then removes the fragment.
            adapter.setOnItemClickListener(object :
                McActionSheet.OnItemClickListener<Pair<Int, String>> {
                override fun onItemClick(
                    mcActionSheet: McActionSheet,
                    itemHolder: McActionSheet.ItemHolder,
                    option: Pair<Int, String>
                ) {
                    when (option.first) {
                        R.string.p_search_mobile_format -> {
                            phoneCall(mcActionSheet.context, option.second)
                        }
                        else -> {
                            PhoneUtils.dial(mcActionSheet.context!!, option.second)
                        }
                    }
                    dismiss()
                }
            })
            McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
                .show(requireFragmentManager())
        }
    }

    private fun phoneCall(context: Context?,phoneNumber:String){
        // Only mobile picks reach this method, so the contacts_click_call_mobile bundle call is
        // made just before those dials.
        BundleHelper.openWithBundle("contacts_click_call_mobile",null)
        PhoneUtils.dial(context!!, phoneNumber)
    }
    /**
     * Called on every failure path and after a click; it removes the fragment from the manager it
     * was added to.
     */
    fun dismiss() {
        requireFragmentManager().beginTransaction().remove(this).commit()
    }

    companion object {
        const val TAG = "OrgCallFragment"
        const val EXTRA_UID = "uid"
        const val EXTRA_APPKEY = "appkey"
        const val EXTRA_USER = "user"

        /**
         * Used when only the uid is known; appkey may be null and is passed on to getUser
         * unchanged.
         */
        fun showCallActionSheet(activity: FragmentActivity,uid: String,appkey: String?){
            val orgCallFragment=OrgCallFragment().apply {
                arguments= Bundle().apply {
                    putString(EXTRA_UID,uid)
                    putString(EXTRA_APPKEY,appkey)
                }
            }
            activity.supportFragmentManager.beginTransaction().add(orgCallFragment, TAG).commit()
        }

        /**
         * Used when the user is already loaded: the fetch is skipped, but the access check still
         * runs.
         */
        fun showCallActionSheet(activity: FragmentActivity, user: OrganizationUser){
            val orgCallFragment=OrgCallFragment().apply {
                arguments= Bundle().apply {
                    putSerializable(EXTRA_USER,user)
                }
            }
            activity.supportFragmentManager.beginTransaction().add(orgCallFragment, TAG).commit()
        }
    }
}
