/*
 * Wraps a translation REST service: it fetches the supported target languages, picks and caches a
 * default, and translates chat text into the configured language. All network calls share one
 * lazily built TranslateRestClient, and each response passes through McFunction before its data
 * field is returned. The chosen target language lives in ConfigBean under sys_translate_language,
 * which initLanguage seeds and translate reads. suit decides whether a message is eligible, and
 * setRegexKeywordColor colours regex matches in displayed text.
 */
package com.drarezo.tanslate

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.core.http.client.HttpClientFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.drarezo.http.rx.McFunction
import com.drarezo.im.api.manager.isNonTrackMsg
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.log.MLog
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.session.chat.ChatMessageHelper
import com.drarezo.start.bean.LanguageItemBean
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.LocaleHelper
import com.drarezo.util.MMKVExtension
import com.branoro.bean.ConfigBean
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class TranslateHelper {
    companion object {
        /**
         * Created on first use by getTransClient; a non-null value that is already assigned is
         * reused as it is.
         */
        var client: TranslateRestClient? = null

        /**
         * 是否包含当前语言以外的其他语言字符
         * 1.数字
         * 2.本语言文字
         * 3.空格
         */
        private fun containOtherLocalChar(locale: String, content: String): Boolean {
            var contain = false

            for (it in content.toCharArray()) {
                if (locale == Locale.SIMPLIFIED_CHINESE.toString()) {
                    if (it !in '\u4E00'..'\u9FA5' &&//汉字断点
                        it !in '0'..'9' &&//0---9
                        it != 32.toChar()//空格
                    ) {
                        contain = true
                        break
                    }
                }
                if (locale == Locale.US.toString()) {
                    if (it !in 'A'..'Z' &&
                        it !in 'a'..'z' &&
                        it !in '0'..'9' &&
                        it != 32.toChar()
                    ) {
                        contain = true
                        break
                    }
                }
                if (locale == Locale.JAPAN.toString()) {
                    if (it !in '\u0800'..'\u4E00' &&
                        it !in '0'..'9' &&//0---9
                        it != 32.toChar()//空格
                    ) {
                        contain = true
                        break
                    }
                }

            }

            return contain
        }

        private fun getTransClient(): TranslateRestClient {
            if (client == null) {
                val builder = OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(MucRestInterceptor())
                // Lenient Gson accepts loosely formed JSON from the service; reads wait up to 30
                // seconds, and every request goes through MucRestInterceptor.
                client = HttpClientFactory.Builder()
                    .gson(GsonBuilder().setLenient().create())
                    .client(builder)
                    .baseUrl(BuildConfigHelper.translateApi())
                    .create(TranslateRestClient::class.java)
            }
            return client!!
        }

        //拉取系统支持的翻译语种
        fun getSupportLan(context: Context): Observable<List<LanguageItemBean>> {
            // Asks the service for languages of the target kind and unwraps the list from the
            // response's data field.
            return getTransClient()
                .getSupportLan("target")
                .concatMap(McFunction(context))
                .map {
                    it.data
                }
        }

        //初始化语言包
        @JvmStatic
        fun initLanguage(context: Context) {
            // Both the request and the handler run on IO threads; failures are only logged, which
            // leaves any saved language unchanged.
            getSupportLan(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    // The serialized list is logged and then cached verbatim in the memory KV
                    // under sys_translate_support_language.
                    val json = Gson().toJson(it)
                    MLog.i("Translate getSupportLan: $json")

                    val spLan = ConfigBean.getInstance()
                        .get("sys_translate_language", null)
                    // The first returned language becomes the default only when none is saved, so
                    // an earlier saved choice is not overwritten.
                    if (spLan.isNullOrEmpty() && it.isNotEmpty()) {
                        val item = it[0]
                        MLog.i("Translate setDefaultLanguage: [0]:$item")
                        ConfigBean.getInstance().config(
                            "sys_translate_language",
                            item.type
                        )
                    }
                    //缓存起来
                    MMKVExtension.memoryKV().putString(
                        context,
                        "sys_translate_support_language",
                        json
                    )
                }, { e ->
                    MLog.e(e)
                })
        }

        /**
         * 匹配关键字 进行高亮显示
         */
        fun setRegexKeywordColor(
            context: Context,content:CharSequence?,regex:String?,@ColorRes color:Int
        ):CharSequence?{

            // Returns content unchanged when either content or regex is empty. For example,
            // content "hello world" with regex "o" gets coloured spans over 4 to 5 and 7 to 8, end
            // exclusive.
            var result = content
            if (!TextUtils.isEmpty(regex)&&!TextUtils.isEmpty(content)) {
                val style = SpannableString(content)
                val pattern = Pattern.compile(regex)
                val matcher = pattern.matcher(style)
                // Each match gets its own span; exclusive-exclusive means text typed at a match's
                // edges is not coloured.
                while (matcher.find()) {
                    val start = matcher.start()
                    val end = matcher.end()
                    style.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, color)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                result = style
            }
            return result
        }
        /**
         * 判断消息是否适合翻译
         */
        fun suit(context: Context, message: IMMessage): Boolean {
            // Rejects in this order: feature switch off, non-tracked messages, and subtypes other
            // than common or rich-text chat; a remaining message qualifies only if its text body
            // is non-empty.
            if (!BuildConfigHelper.fTranslate()) {
                //功能未打开
                return false
            }

            if (isNonTrackMsg(message)) {
                return false
            }

            if (message.messageSubType != MessageType.SubType.MESSAGE_CHAT_COMMON && message.messageSubType != MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                return false
            }
            val body = ChatMessageHelper.getCommonText(context, message)
            //内容为空
            return body != null && !TextUtils.isEmpty(body)

        }
        fun translate(context: Context, params: TranslateParams): Observable<TranslateResult> {
            val config = ConfigBean.getInstance()
            // 读取语言设置，赋值给目标语言
            val locale = LocaleHelper.getLocale(context)
            // The saved language wins; without one, the device locale's language code is used, for
            // example zh for a zh_CN locale.
            val configTargetLang = config.get(
                "sys_translate_language", locale.language
            )
            // Overwrites the caller's params in place, so any targetLanguage passed in is replaced
            // before the request is sent.
            params.targetLanguage = configTargetLang
            return getTransClient()
                .trans(params)
                .concatMap(McFunction(context))
                .map {
                    it.data
                }
        }
    }





}
