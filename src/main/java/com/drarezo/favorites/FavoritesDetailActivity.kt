package com.drarezo.favorites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.AttachmentOpener
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R
import com.branoro.connect.databinding.PFavoritesActivityDetailBinding
import com.branoro.glide.GlideUtil
import com.drarezo.util.BuildConfigHelper

/**
 * One favorite (extra item, a Favorites.Item): its sender's head, where it came from, when it was
 * saved, and its content: the text, or (a file or image) its name with a button that opens it
 * (AttachmentOpener downloads it from the favorite's content, its address, first).
 */
class FavoritesDetailActivity : McBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PFavoritesActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val item = intent.getSerializableExtra(EXTRA_ITEM) as Favorites.Item
        GlideUtil.createContactHead(binding.avatar, item.sender, BuildConfigHelper.appKey())
        binding.nameText.text = item.source
        binding.dateText.text = DateFormat.format("yyyy-MM-dd HH:mm", item.time)
        val file = item.type == "file" || item.type == "image"
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        content.addView(TextView(this).apply {
            setTextIsSelectable(true)
            text = if (file) item.title else item.content ?: item.title
        })
        if (file) {
            content.addView(Button(this).apply {
                setText(R.string.p_favorites_open_file)
                setOnClickListener { AttachmentOpener.openOrDownloadFile(item.title, item.content, item.size) }
            })
        }
        binding.contentContainer.addView(content)
    }

    companion object {
        private const val EXTRA_ITEM = "item"

        @JvmStatic
        fun start(activity: Activity, item: Favorites.Item) {
            activity.startActivity(Intent(activity, FavoritesDetailActivity::class.java).putExtra(EXTRA_ITEM, item))
        }
    }
}
