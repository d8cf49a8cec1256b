/*
 * Supplies the shared default behaviour for vCard fields: a field's title, whether text fields are
 * clickable, dialing a number, opening a link, and showing bottom action sheets. Each sheet method
 * builds an adapter from string resource ids and attaches a click listener that carries the data
 * it will act on. It then wraps the adapter in an McActionSheet and shows it through the host
 * activity's fragment manager. The methods keep no state, and every sheet method casts its context
 * to FragmentActivity, so the context must be one.
 */
package d.v.contacts.vcard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.drarezo.base.annotation.McAspect
import com.drarezo.contacts.model.CallSheetAdapter
import com.drarezo.contacts.model.CallSheetItemListener
import com.drarezo.contacts.model.MailSheetAdapter
import com.drarezo.contacts.model.MailSheetItemListener
import com.drarezo.contacts.model.OrgSheetAdapter
import com.drarezo.contacts.model.OrgSheetItemListener
import com.drarezo.contacts.model.SaveSheetAdapter
import com.drarezo.contacts.model.SaveSheetItemListener
import com.drarezo.contacts.model.SheetItemListener
import com.drarezo.contacts.model.VCardField
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.commonui.type.From
import com.branoro.commonui.util.ClassUtil
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.model.OrganizationUser

import app.analytics.event.EventTracker

/**
 * Default implementations of the [VCardField] interface methods.
 */
object VCardFieldDefaults {

    /**
     * Uses the field's toString as its display title. The context is not used.
     */
    fun title(field: VCardField, context: Context): String {
        return field.toString()
    }

    /**
     * Takes the answer from a boolean resource, so it can differ by configuration without a code
     * change.
     */
    fun clickable(field: VCardField, context: Context): Boolean {
        return context.resources.getBoolean(R.bool.p_contacts_vcard_text_field_clickable)
    }

    fun dial(field: VCardField, context: Context, phone: String) {
        EventTracker.track("contacts_click_call_mobile", null)
        val uri = Uri.parse("tel:" + phone)
        val i = Intent(Intent.ACTION_DIAL, uri)
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // NEW_TASK lets this start from a context that is not an activity.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(i)
    }

    fun openUrl(field: VCardField, view: View, value: String, user: OrganizationUser) {
        // Picks the separator by whether the link already has a query. With empId 7, "a/b" becomes
        // "a/b?empId=7" and "a/b?x=1" becomes "a/b?x=1&empId=7".
        val url = if (value.contains("?")) {
            value + "&empId=" + user.empId
        } else {
            value + "?empId=" + user.empId
        }
        WebHelper.intent(view.context).url(url).from(From.WEB).start()
    }

    fun showCallSheet(field: VCardField, view: View, phone: String, user: OrganizationUser, allowBigImage: Boolean = false) {
        // Offers call, save phone and copy, in that order. allowBigImage and phone are handed to
        // the adapter as given.
        val adapter = CallSheetAdapter(allowBigImage, phone, arrayOf(
                R.string.p_contacts_vcard_sheet_call,
                R.string.p_contacts_vcard_sheet_save_phone,
                R.string.p_contacts_vcard_sheet_copy))
        adapter.setOnItemClickListener(CallSheetItemListener(field, view, phone, user))
        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        sheet.show((view.context as FragmentActivity).supportFragmentManager)

    }

    fun showMailSheet(field: VCardField, view: View, mail: String, user: OrganizationUser) {
        // Copy is always offered and comes first. The mail item is added only when
        // ClassUtil.isMailPresent reports true.
        val items = if (ClassUtil.isMailPresent()) {
            arrayOf(R.string.p_contacts_vcard_sheet_copy, R.string.p_contacts_vcard_sheet_mail)
        } else {
            arrayOf(R.string.p_contacts_vcard_sheet_copy)
        }
        val adapter = MailSheetAdapter(items, items)
        adapter.setOnItemClickListener(MailSheetItemListener(view, mail, user))
        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }

    fun showOrgSheet(field: VCardField, context: Context, deptId: String, deptName: String) {
        val items = arrayOf(R.string.p_contacts_view_organization, R.string.p_contacts_vcard_sheet_copy)
        val adapter = OrgSheetAdapter(items, items)
        adapter.setOnItemClickListener(OrgSheetItemListener(context, deptId, deptName))
        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        // Here the context argument itself is cast, not a view's context, so the caller must pass
        // the activity.
        sheet.show((context as FragmentActivity).supportFragmentManager)
    }

    @McAspect
    fun showSaveSheet(field: VCardField, view: View, user: OrganizationUser, imageUrl: String?) {
        // Offers create contact and update contact. imageUrl may be null and goes to the listener
        // as given.
        val adapter = SaveSheetAdapter(arrayOf(R.string.p_contacts_vcard_sheet_create_contact, R.string.p_contacts_vcard_sheet_update_contact))
        adapter.setOnItemClickListener(SaveSheetItemListener(view, user, imageUrl))
        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }

    fun showSheet(field: VCardField, view: View, value: String) {
        // A single copy item. Unlike the other sheets, its label is resolved to text here instead
        // of being passed as a resource id.
        val adapter = McActionSheet.ListAdapter(view.context.getString(R.string.p_contacts_vcard_sheet_copy))
        adapter.setOnItemClickListener(SheetItemListener(view, value))
        val sheet = McActionSheet.Builder()
                .setAdapter(adapter)
                .build()
        sheet.show((view.context as FragmentActivity).supportFragmentManager)
    }
}
