/*
 * Sends typing notifications for a chat session and shows a temporary inputting hint.
 * bindInputWatcher turns edits into a throttled stream. Each emission goes through
 * InputTextConsumer to sendInputStatus, which notifies the chat manager with the session id and
 * the current user's last name. showInputtingHint sets the hint as soon as its timer is
 * subscribed, and HintClearConsumer clears it on the main thread five seconds later.
 */
package app.chat.common

import android.widget.EditText
import android.widget.TextView
import app.core.im.client.chat.ChatManagerProvider
import com.branoro.ConnectApplication
import com.branoro.connect.R
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit

object ChatInputNotifier {

    private val inputWatchers = WeakHashMap<EditText, Disposable>()

    fun bindInputWatcher(editText: EditText, sid: String) {
        inputWatchers.remove(editText)?.dispose()
        inputWatchers[editText] = RxTextView.afterTextChangeEvents(editText)
                .skipInitialValue()
                .throttleLast(4, TimeUnit.SECONDS)
                .takeUntil(RxView.detaches(editText))
                .subscribe(InputTextConsumer(sid))
    }

    fun showInputtingHint(textView: TextView) {
        Observable.timer(5, TimeUnit.SECONDS).doOnSubscribe(InputHintConsumer(textView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HintClearConsumer(textView))
    }

    private class InputTextConsumer(private val sid: String) : Consumer<TextViewAfterTextChangeEvent> {
        @Throws(Exception::class)
        override fun accept(t: TextViewAfterTextChangeEvent) {
            onTextChanged(t)
        }

        private fun onTextChanged(event: TextViewAfterTextChangeEvent) {
            sendInputStatus(sid)
        }
    }

    private class InputHintConsumer(private val textView: TextView) : Consumer<Disposable> {
        @Throws(Exception::class)
        override fun accept(t: Disposable) {
            showHint(t)
        }

        private fun showHint(disposable: Disposable) {
            textView.setText(R.string.mc_chat_notify_inputting)
        }
    }

    private class HintClearConsumer(private val textView: TextView) : Consumer<Long> {
        @Throws(Exception::class)
        override fun accept(t: Long) {
            clearText(t)
        }

        private fun clearText(time: Long?) {
            textView.setText("")
        }
    }

    private fun sendInputStatus(sid: String) {
        ChatManagerProvider.instance().notifyInput(sid, ConnectApplication.getInstance().getLastName())
    }
}
