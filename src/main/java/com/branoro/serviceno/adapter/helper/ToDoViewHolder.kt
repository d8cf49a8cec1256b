/*
 * Binds a to-do push to a row with a title, a summary and a detail area. The title carries an
 * unread dot while the push is unread, and the summary turns web, email and phone text into links.
 * bind fills the texts, then asks bindDetailButton whether a detail action applies; that method
 * hides both button layouts first and shows the single-button layout only for view-only messages.
 * bind then picks the single- or two-button layout and the click handling, while rows without a
 * detail action mark the push read and save it on tap.
 */
package com.branoro.serviceno.adapter.helper

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarezo.util.LocaleHelper
import com.drarezo.util.StringUtils
import com.drarezo.widget.link.McLinkMovementMethod
import com.branoro.serviceno.R
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.serviceno.dao.ServicePushDao
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo
import android.text.style.ImageSpan
import org.json.JSONObject

class ToDoViewHolder(itemView: View) : SNChatViewHolder(itemView) {
    override fun bind(pushInfo: ServicePushInfo?, serviceInfo: ServiceInfo?, flag: Boolean) {
        super.bind(pushInfo, serviceInfo, flag)
        val message: ServiceMessageInfo? = pushInfo?.run {
            getCurrentMsgList(LocaleHelper.getLocale(itemView.context))?.iterator()?.takeIf { it.hasNext() }?.next()
        }


        message?.apply {
            // message is non-null only when pushInfo is, so pushInfo!! holds; a true flag
            // suppresses the unread dot even for an unread push.
            if (!pushInfo!!.isRead && !flag) {
                //尚未阅读
                val builder = SpannableStringBuilder("unread")
                val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.sn_un_read_dot)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                val imageSpan = ImageSpan(drawable)
                // append returns the builder, so the span covers characters 0 to 6, the word
                // unread, which is drawn as the dot drawable; the appended space separates it from
                // the title.
                builder.append(" ").setSpan(imageSpan, 0, 6, 1)
                builder.append(title)
                itemView.findViewById<TextView>(R.id.title)?.text = builder
            } else {
                itemView.findViewById<TextView>(R.id.title)?.text = title
            }
            if (!TextUtils.isEmpty(title)) {//title可以不传
                itemView.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.title)?.visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.summary)?.apply {
                text = summary
                setLinksClickable(true)
                // Mask 7 combines Linkify web URLs, email addresses and phone numbers, which
                // become tappable through McLinkMovementMethod.
                setAutoLinkMask(7)
                movementMethod = McLinkMovementMethod.getInstance()
            }
            itemView.findViewById<TextView>(R.id.summary)
                    ?.setLinkTextColor(
                            Color.parseColor("#3DA5FE")
                    )             //设置条目中连接的颜色

            if (!TextUtils.isEmpty(summary)) {
                itemView.findViewById<TextView>(R.id.summary)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.summary)?.visibility = View.GONE
            }

            StringUtils.setTextViewSpannableEllipsizeEnd(itemView.findViewById(R.id.title))
            StringUtils.setTextViewSpannableEllipsizeEnd(itemView.findViewById(R.id.summary))
        }

        if (message == null) {
            itemView.findViewById<TextView>(R.id.title)?.setText(R.string.sn_chat_error_fotmat)
            itemView.findViewById<TextView>(R.id.summary)?.visibility = View.GONE
        }

        // Order matters: bindDetailButton hides both layouts first, so the branches below only
        // need to reveal the layout they use.
        val showDetailBtn = bindDetailButton(message, pushInfo)

        val layoutTodo = itemView.findViewById<LinearLayout>(R.id.layout_normal)
        val layoutTodoTwo = itemView.findViewById<LinearLayout>(R.id.layout_two_btn)

        // VMM pushes with a detail action split by operation type: IMMEDIATE and JOIN_NOTIFY get
        // the two-button layout, and any other type gets the single-button layout and a row click.
        // The other types include the empty string returned for unparseable extras.
        if (showDetailBtn && pushInfo?.sourceType == "VMM") {
            itemView.findViewById<TextView>(R.id.summary)?.setLinksClickable(false)

            val btnLeftVMM = itemView.findViewById<Button>(R.id.btn_left)
            val btnRightVMM = itemView.findViewById<Button>(R.id.btn_right)
            val operationType = getOperationType(message)
            if (operationType == "IMMEDIATE" || operationType == "JOIN_NOTIFY") {
                if (layoutTodo != null) {
                    layoutTodo.visibility = View.GONE
                }
                if (layoutTodoTwo != null) {
                    layoutTodoTwo.visibility = View.VISIBLE
                }
                // Each button passes itself as the clicked view, which lets the listener tell the
                // left action from the right one.
                btnLeftVMM.setOnClickListener {
                    getItemClickListener()?.invoke(btnLeftVMM, pushInfo, message!!)
                }

                btnRightVMM.setOnClickListener {
                    getItemClickListener()?.invoke(btnRightVMM, pushInfo, message!!)
                }
            } else {
                if (layoutTodo != null) {
                    layoutTodo.visibility = View.VISIBLE
                }
                if (layoutTodoTwo != null) {
                    layoutTodoTwo.visibility = View.GONE
                }

                itemView.setOnClickListener({
                    getItemClickListener()?.invoke(itemView, pushInfo, message!!)
                })
            }
        } else if (showDetailBtn) {
            if (layoutTodo != null) {
                layoutTodo.visibility = View.VISIBLE
            }
            if (layoutTodoTwo != null) {
                layoutTodoTwo.visibility = View.GONE
            }

            itemView.setOnClickListener({
                getItemClickListener()?.invoke(itemView, pushInfo, message!!)
            })
        } else {
            // Without a detail action a tap only marks the push read: the title is reset to the
            // plain message title, which drops the unread dot, and the updated push is written
            // through ServicePushDao.
            itemView.setOnClickListener({
                pushInfo?.isRead = true
                itemView.findViewById<TextView>(R.id.title)?.text = message?.title
                ServicePushDao(it.context)
                        .getDao().update(pushInfo)
            })
        }

        // Runs after every layout and listener choice, so it acts on the final state of the row.
        ServiceBean.setTodoDetailBtnText(this, message, pushInfo)
    }

    /**
     * Returns vmmOperationType from the message extras JSON; missing or unparseable extras and a
     * missing key all give the empty string.
     */
    private fun getOperationType(info: ServiceMessageInfo?): String {
        return try {
            JSONObject(info?.extras).getString("vmmOperationType")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 待办详情按钮显示
     */
    fun bindDetailButton(message: ServiceMessageInfo?, pushInfo: ServicePushInfo?): Boolean {
        val extrasString = message?.extras
        val layoutTodo = itemView.findViewById<LinearLayout>(R.id.layout_normal)
        val layoutTodoTwo = itemView.findViewById<LinearLayout>(R.id.layout_two_btn)
        val btnDetail = itemView.findViewById<TextView>(R.id.btn_detail)
        //详情显示标识
        var hideDetailButtonFlag: Boolean = false
        if (layoutTodo != null) {
            layoutTodo.visibility = View.GONE
        }
        if (layoutTodoTwo != null) {
            layoutTodoTwo.visibility = View.GONE
        }
        try {
            // Absent or unparseable extras leave the flag false, and optBoolean also gives false
            // when the key is missing.
            val obj = JSONObject(extrasString)
            hideDetailButtonFlag = obj.optBoolean("hideDetailButton")
        } catch (e: Exception) {
        }

        // Any of these conditions means there is no detail action, so both layouts stay hidden and
        // false is returned.
        if (message == null || pushInfo == null || TextUtils.isEmpty(pushInfo.sourceType) || message.openType == 0 || hideDetailButtonFlag) {
            if (layoutTodo != null) {
                layoutTodo.visibility = View.GONE
            }
            if (layoutTodoTwo != null) {
                layoutTodoTwo.visibility = View.GONE
            }
            return false
        }
        // This reduces to openType being 2 or 3; for example, openType 3 gives true, while 1 or 5
        // gives false.
        val res = message?.openType != 1
                && message?.openType!! < 4
                && (message.openType == 2 || message.openType == 3)
        // When there is no detail action, the button's compound drawables are cleared so no icon
        // shows.
        if (!res) {
            btnDetail?.setCompoundDrawables(null, null, null, null)
        }
        // openType 1 is view-only: the single-button layout shows the only-PC text, yet false is
        // returned, so bind treats the row as having no detail action.
        if (message?.openType == 1) {
            //仅供查阅PC端显示，不设置图标
            if (layoutTodo != null) {
                layoutTodo.visibility = View.VISIBLE
            }
            if (layoutTodoTwo != null) {
                layoutTodoTwo.visibility = View.GONE
            }
            btnDetail?.setText(R.string.sn_only_pc)
        } else {
            btnDetail?.setText(R.string.service_read_all)
        }
        return res
    }
}
