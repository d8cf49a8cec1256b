/*
 * Plays one video, whose path comes in the launching intent, in a full-screen ExoPlayer view
 * inside a drag-to-dismiss container whose black background fades as the content is pulled away.
 * onCreate builds the player, links the controller's play/pause button, the large centre play
 * button and the toolbar to the player's state and the controller's visibility, then prepares the
 * media source. When the intent's message counts as a MiXin message, the more button and overflow
 * item are hidden, FLAG_SECURE is set and a 500 ms timer refreshes a countdown label until the
 * message state closes the screen. The player exists only when a path was given, so onDestroy
 * checks it before releasing.
 */
package com.drarezo.session.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.drarezo.base.StatusBarUtil
import com.drarezo.im.api.manager.MiXinManager
import com.drarezo.im.api.manager.getMiXInReadState
import com.drarezo.im.api.manager.isMiXinMsg
import com.drarezo.im.api.model.IMMessage
import com.drarezo.session.chat.V5ChatActivity
import com.drarezo.session.widget.DismissFrameLayout
import com.drarezo.session.widget.ImageOptionButton
import com.drarezo.util.ToastUtils
import com.drarezo.util.ViewUtils
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class VideoViewerActivity : McBaseActivity() {

    /**
     * Assigned only in onCreate's branch where the video path is non-empty.
     */
    private lateinit var player: SimpleExoPlayer

    override fun isSupportSwipeBack(): Boolean {
        return false
    }

    override fun disableConvertActivityFromTranslucent(): Boolean {
        return true
    }

    private fun startTimer() {

        // Emits at once and then every 500 ms. bindToLifecycle ends the subscription with the
        // activity's lifecycle, and observeOn moves each tick to the main thread because
        // updateMiXinMessage touches views. Errors are only printed.
        Observable.interval(0, 500, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateMiXinMessage() //倒计时
                }, { it.printStackTrace() })

    }

    @SuppressLint("SetTextI18n")
    private fun updateMiXinMessage() {
        // Hidden first on every tick, so the label stays hidden unless the state code is 1.
        findViewById<TextView>(R.id.tv_mixin_tips).visibility = View.GONE
        var msg = intent.getSerializableExtra("msg") as IMMessage?
        msg?.let {
            val remainingTime = MiXinManager.get().remainingTime(it)
            // Any code other than 1 or 2 leaves the label hidden and the screen open.
            val code = getMiXInReadState(remainingTime)
            // 1: show the remaining seconds, 2: close the viewer
            when (code) {
                1 -> {
                    findViewById<TextView>(R.id.tv_mixin_tips).apply {
                        // The value passed is one more than the remaining time, so a remaining
                        // time of 4 is passed as 5, and the result gets a trailing mark.
                        text = (remainingTime + 1).toString() + "˝"
                    }
                    findViewById<TextView>(R.id.tv_mixin_tips).visibility = View.VISIBLE
                }
                2 -> {
                    finish()
                    // Zero animations make this close instant, unlike the fade and zoom used by
                    // onBackPressed.
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    /**
     * The listener is called once by hand with visibility 0, which lacks the fullscreen bit, so
     * full screen is applied at once. The same check is then registered on the decor view, so full
     * screen is applied again each time the system bars come back.
     */
    override fun initStatusBar() {
        StatusBarUtil.transparentFullscreenStatusBar(this)
        StatusBarUtil.transparentNavigationBar(this)
        (object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
                if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    ViewUtils.setFullScreen(activity, true)
                }
            }
        }).onSystemUiVisibilityChange(0)
        window.decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
                if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    ViewUtils.setFullScreen(activity, true)
                }
            }
        })
    }

    override fun getNavigationIconRes(): Int {
        return com.branoro.wrap.R.drawable.ic_close_white
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Pairs with the zoom-enter and fade-out transition set in onCreate.
        overridePendingTransition(com.branoro.wrap.R.anim.activity_fade_in, com.branoro.wrap.R.anim.activity_zoom_exit)
    }

    override fun getToolbarId(): Int {
        return com.branoro.wrap.R.id.toolbar

    }

    /**
     * Set in onCreate before the options menu is built, so onCreateOptionsMenu reads the final
     * value.
     */
    var isMiXinMode = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            // On API 28 and up, short-edges mode lets the video draw into a display cutout.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        overridePendingTransition(com.branoro.wrap.R.anim.activity_zoom_enter, com.branoro.wrap.R.anim.activity_fade_out)
        setContentView(R.layout.p_session_activity_video_viewer)
        val fileUri = intent.getStringExtra("video_path")
        val msg = intent.getSerializableExtra("msg") as IMMessage?
        isMiXinMode = isMiXinMsg(msg)
        findViewById<ImageOptionButton>(R.id.more_btn)?.visibility = if (isMiXinMode) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_mixin_tips)?.visibility = if (isMiXinMode) View.VISIBLE else View.GONE
        // Stable fullscreen layout draws content behind the status bar. The placeholder Space
        // below is sized to the top inset to keep the toolbar clear of it.
        findViewById<DismissFrameLayout>(R.id.dismiss_layout)?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        findViewById<DismissFrameLayout>(R.id.dismiss_layout)?.setBackgroundColor(Color.BLACK)
        findViewById<DismissFrameLayout>(R.id.dismiss_layout)?.setDismissListener(object : DismissFrameLayout.OnDismissListener {

            // The drag was released without dismissing. The toolbar comes back only if the
            // controller is showing, so the two stay in step, and the background returns to fully
            // opaque.
            override fun onCancel() {
                if (findViewById<PlayerView>(R.id.player_view).isControllerVisible) {
                    findViewById<LinearLayout>(R.id.toolbar_layout).visibility = View.VISIBLE
                }
                findViewById<DismissFrameLayout>(R.id.dismiss_layout)?.background?.alpha = 255
            }

            override fun onDismiss() {
                // Rewinds and pauses before leaving, so playback stops during the exit animation.
                player.seekTo(0)
                player.playWhenReady = false
                onBackPressed()
            }

            override fun onScaleProgress(progress: Float) {
                // The toolbar is hidden as soon as a drag starts. onCancel restores it.
                if (findViewById<LinearLayout>(R.id.toolbar_layout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.toolbar_layout).visibility = View.GONE
                }
                // A progress of 0 or below leaves the background alpha unchanged. Otherwise the
                // helper's result is multiplied by 255 and truncated.
                if (progress > 0) {
                    val progressDe = 1f - progress
                    val alpha = 1f.coerceAtMost(progressDe)
                    findViewById<DismissFrameLayout>(R.id.dismiss_layout)?.background?.alpha = (255 * alpha).toInt()
                }
            }
        })

        // With no path, the activity shows a toast and finishes without building a player.
        if (fileUri.isNullOrEmpty()) {
            ToastUtils.showShort(context, "path can not be null")
            finish()
        } else {
            player = SimpleExoPlayer.Builder(this@VideoViewerActivity).build()
            findViewById<PlayerView>(R.id.player_view).requestFocus()
            findViewById<PlayerView>(R.id.player_view).player = player

            // Only long press is overridden, and it opens the same actions as the more button.
            findViewById<PlayerView>(R.id.player_view).setOnTouchListener(object : TouchTracker(context) {
                override fun onLongPress(e: MotionEvent?) {
                    findViewById<ImageOptionButton>(R.id.more_btn).performClick()
                }
            })
            // The controller's button gets a selected/unselected drawable. Selected means playing,
            // so a tap on a selected button sets playWhenReady to false. The selection itself is
            // updated by the player listener on STATE_READY.
            findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton>(R.id.exo_play_btn)?.apply {
                setImageDrawable(createPlayBtnDrawable())
                setOnClickListener {
                    player.playWhenReady = !it.isSelected
                }
            }

            findViewById<PlayerView>(R.id.player_view).setControllerVisibilityListener(PlayerControlView.VisibilityListener {
                // The controller's visibility value is copied straight to the toolbar, so they
                // show and hide together.
                findViewById<LinearLayout>(R.id.toolbar_layout)?.visibility = it

            })
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<DismissFrameLayout>(R.id.dismiss_layout)) { _, insets ->
                findViewById<Space>(R.id.placeholder).apply {
                    layoutParams = layoutParams?.apply {
                        // Sets the placeholder height to the top system inset. The insets are
                        // returned unchanged to the caller.
                        height = insets.systemWindowInsetTop
                    }
                }
                insets
            }

            player.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        // At the end, the player rewinds to 0, pauses, hides the controller and
                        // deselects the button so it shows the play icon. A tap on the centre
                        // button then replays from the start.
                        Player.STATE_ENDED -> {
                            findViewById<ImageView>(R.id.play_btn).visibility = View.VISIBLE
                            player.seekTo(0)
                            player.playWhenReady = false
                            findViewById<PlayerView>(R.id.player_view).hideController()
                            findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton?>(R.id.exo_play_btn)?.apply {
                                isSelected = false
                            }
                        }
                        Player.STATE_READY -> {
                            // The centre play button is shown only while paused, and the
                            // controller button's selection mirrors playWhenReady.
                            if (playWhenReady){
                                findViewById<ImageView>(R.id.play_btn).visibility = View.GONE
                            }else{
                                findViewById<ImageView>(R.id.play_btn).visibility = View.VISIBLE
                            }
                            findViewById<PlayerView>(R.id.player_view).findViewById<ImageButton?>(R.id.exo_play_btn)?.apply {
                                isSelected = playWhenReady
                            }
                        }
                    }
                }
            })

            // The controller no longer pops up by itself on start or end. It appears only on a
            // tap.
            findViewById<PlayerView>(R.id.player_view).controllerAutoShow = false
            // Set before prepare, so playback starts as soon as the source is ready.
            player.playWhenReady = true
            // Produces DataSource instances through which media data is loaded.
            val dataSourceFactory = DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, packageName))
            // This is the MediaSource representing the media to be played.
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(fileUri))
            // Prepare the player with the source.
            player.prepare(mediaSource)
            // The countdown runs only in MiXin mode with a valid path.
            if (isMiXinMode) {
                startTimer()
            }
        }
        findViewById<ImageView>(R.id.play_btn).setOnClickListener {
            player.playWhenReady = true
        }
        if (msg != null) {
            // Opening from find-in-chat offers transfer, location and star. Otherwise only
            // transfer is offered.
            var options = if (intent.getBooleanExtra("findInChat", false)) {
                intArrayOf(R.string.photo_view_action_more_transfer, R.string.photo_view_action_more_location, R.string.photo_view_action_more_star)
            } else {
                intArrayOf(R.string.photo_view_action_more_transfer)
            }
            // Binding is skipped in MiXin mode, where onCreate has already hidden the button.
            if (!isMiXinMode) {
                findViewById<ImageOptionButton>(R.id.more_btn).bind(this, {
                    Pair(msg, null)
                }, null, *options)
            }
            // Opens the chat at this message. The uid and app key name the other party: toId and
            // app_key when this user sent it, fId and getfApp otherwise.
            findViewById<ImageOptionButton>(R.id.more_btn).setOnElseClickListener { id, obj ->
                V5ChatActivity.intent(context)
                        .sid(msg.sId)
                        .name(intent.getStringExtra("name"))
                        .uid(if (msg.isSender) msg.toId else msg.fId)
                        .appkey(if (msg.isSender) msg.app_key else msg.getfApp())
                        .msg(msg)
                        .rollback(1)
                        .disableFindInChat(true)
                        .start()
            }
        }

        if (isMiXinMode) {
            // FLAG_SECURE keeps the window out of screenshots and screen recording in MiXin mode.
            // It is cleared in all other cases.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.p_session_video_viewer, menu)
        if (isMiXinMode) {
            // Uses isMiXinMode from onCreate, which runs before the menu is created.
            menu.findItem(com.aima.connect.ame.R.id.action_overflow).isVisible = false
        }
        return true
    }


    // 动态创建一个播放按钮
    private fun createPlayBtnDrawable(): Drawable? {
        val playBtn = ContextCompat.getDrawable(context, R.drawable.exo_controls_play)
        val pauseBtn = ContextCompat.getDrawable(context, R.drawable.exo_controls_pause)
        val playBtnDrawable = StateListDrawable()
        // StateListDrawable uses the first matching entry, and the empty state set matches
        // everything. The selected entry must therefore be added first, or the pause icon would
        // never show.
        playBtnDrawable.addState(intArrayOf(android.R.attr.state_selected), pauseBtn)
        playBtnDrawable.addState(intArrayOf(), playBtn)
        return playBtnDrawable
    }

    override fun onDestroy() {
        super.onDestroy()
        // the player is never created when the video path is missing
        if (::player.isInitialized) {
            player.release()
        }
    }

    /**
     * Every menu item goes to the more button's click handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        findViewById<ImageOptionButton>(R.id.more_btn).performClick()
        return true
    }

    private var resumePlayback = false

    override fun onPause() {
        super.onPause()
        if (::player.isInitialized) {
            resumePlayback = player.playWhenReady
            player.playWhenReady = false
        }
        // Forwards the activity's pause to the PlayerView's own onPause. onResume below does the
        // same for resume.
        findViewById<PlayerView>(R.id.player_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<PlayerView>(R.id.player_view).onResume()
        if (::player.isInitialized && resumePlayback) {
            player.playWhenReady = true
        }
    }

    /**
     * open so the anonymous subclass in onCreate can override gesture callbacks. The detector
     * reports to this same object, and its return value decides whether the touch is consumed.
     */
    open inner class TouchTracker(context: Context) : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        val mGestureDetector: GestureDetector = GestureDetector(context, this)
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return mGestureDetector.onTouchEvent(event)
        }
    }
}
