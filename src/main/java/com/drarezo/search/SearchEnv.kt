/*
 * Declares what a search screen host must provide to its result fragments: tab switching, the
 * cache of result fragments by position, whether items are selectable, and the current keyword. It
 * also carries a shared helper that starts a call to an organization user.
 */
package com.drarezo.search

import android.util.SparseArray

import com.drarezo.base.BaseFragment
import com.drarezo.contacts.choose.ChooseEnv
import com.drarezo.contacts.fragment.OrgCallFragment
import com.drarezo.search.fragment.SearchResultFragment
import com.drarezo.util.ToastUtils
import com.branoro.connect.R
import com.branoro.model.OrganizationUser

import app.common.bundle.BundleHelper

import kotlin.jvm.JvmStatic

interface SearchEnv : ChooseEnv {
    fun setCurrentTab(position: Int)
    fun getFragmentArrayMap(): SparseArray<SearchResultFragment<*>>
    fun selectable():Boolean

    fun getKeyword():String?
    companion object{
        @JvmStatic
        fun call(fragment: BaseFragment, user: OrganizationUser?){
            BundleHelper.openWithBundle("contacts_click_call_mobile", null)
            if (user != null) {
                OrgCallFragment.showCallActionSheet(fragment.requireActivity(), user)
            } else {
                ToastUtils.showShort(fragment.requireContext(), R.string.mc_get_user_info_error)
            }
        }
    }
}
