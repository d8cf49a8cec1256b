/*
 * Builds a screen with two lists fed by one StickerCore: a vertical list of available packages,
 * and a four-column grid of stickers. Add and remove taps on a package go straight to the core.
 * Both lists are filled only by LiveData observed with this activity as the lifecycle owner, so
 * they refill on each emission and stop receiving once it is destroyed. A tapped sticker ends the
 * activity and becomes its result.
 */
package com.drarezo.sticker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.sticker.repository.PackageRepository
import com.branoro.activity.McBaseActivity
import com.bumptech.glide.Glide
import com.drarezo.sticker.R
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.database.StickerRepository
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerPackage
import com.drarezo.sticker.viewmodels.PackageListViewModel
import com.drarezo.sticker.viewmodels.PackageListViewModelFactory
import com.drarezo.sticker.viewmodels.StickerViewModel
import com.drarezo.sticker.viewmodels.StickerViewModelFactory

/**
 * The sticker packages, opened by the chat's sticker button: a package is added to the user's
 * stickers or taken out, and below the packages are the stickers of the added ones; the one
 * tapped goes back to the chat (RESULT_OK, extras [EXTRA_ID], [EXTRA_URL]).
 */
class StickerPackageListActivity : McBaseActivity() {

    /**
     * These are the keys under which the caller reads the picked sticker's id and URL from the
     * result intent.
     */
    companion object {
        const val EXTRA_ID = "sticker_id"
        const val EXTRA_URL = "sticker_url"
    }

    /**
     * The title string comes from the connect module's resources, not this module's R.
     */
    override fun getActionBarTitle(): Int = com.branoro.connect.R.string.p_session_chat_sticker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sticker_activity_package_list)
        // This takes the existing core when StickerCore reports it initialised, and otherwise
        // initialises it with this activity.
        val core = if (StickerCore.isInitialized()) StickerCore.getInstance() else StickerCore.init(this)
        // ViewModelProvider uses a factory only when no view model is stored for this activity, so
        // after rotation the old view models are reused and the new repositories go unused.
        val packages = ViewModelProvider(this, PackageListViewModelFactory(PackageRepository(core))).get(PackageListViewModel::class.java)
        val stickers = ViewModelProvider(this, StickerViewModelFactory(StickerRepository(core))).get(StickerViewModel::class.java)

        val packageAdapter = StickerPackageListAdapter()
        packageAdapter.setOnPackageActionListener(object : StickerPackageListAdapter.PackageActionListener {
            // Nothing here touches the adapter, so the row changes only when the observed packages
            // emit again.
            override fun onAddClick(holder: RecyclerView.ViewHolder, pkg: StickerPackage) = core.setAdded(pkg, true)

            override fun onRemoveClick(holder: RecyclerView.ViewHolder, pkg: StickerPackage) = core.setAdded(pkg, false)

            // Dragging is not handled on this screen.
            override fun onDragStart(holder: RecyclerView.ViewHolder) {
            }
        })
        findViewById<RecyclerView>(R.id.sticker_package_list).apply {
            layoutManager = LinearLayoutManager(this@StickerPackageListActivity)
            adapter = packageAdapter
        }
        // Each emitted package list replaces the adapter's contents through submitList.
        packages.getAvailablePackages().observe(this) { packageAdapter.submitList(it) }

        val grid = findViewById<RecyclerView>(R.id.sticker_grid)
        // The four columns match the cell size that onCreateViewHolder takes as a quarter of the
        // display width.
        grid.layoutManager = GridLayoutManager(this, 4)
        // Each emission installs a new adapter over the fresh list, so the grid rebinds every
        // cell.
        stickers.getStickers().observe(this) { grid.adapter = StickerAdapter(it) }
    }

    /**
     * The adapter is inner so its click handler can call the activity's setResult and finish.
     */
    private inner class StickerAdapter(private val stickers: List<Sticker>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are square, for example 270 by 270 px on a display 1080 px wide.
            val size = parent.resources.displayMetrics.widthPixels / 4
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(size, size)
            image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The ImageView is the only view to bind, so an anonymous holder is enough.
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val sticker = stickers[position]
            val image = holder.itemView as ImageView
            // The sticker id serves as the accessibility description.
            image.contentDescription = sticker.id
            // Glide loads the URL asynchronously and shows the default package icon until the
            // image arrives.
            Glide.with(image).load(sticker.url).placeholder(R.drawable.sticker_ic_default_package).into(image)
            // The listener is set again on each bind, so a recycled cell reports the sticker it
            // currently shows.
            image.setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ID, sticker.id).putExtra(EXTRA_URL, sticker.url))
                finish()
            }
        }

        override fun getItemCount(): Int = stickers.size
    }
}
