/*
 * Shows sticker packages as rows in a RecyclerView, using ListAdapter and
 * StickerPackageDiffCallback to work out which rows changed. On every bind, mode decides which of
 * each row's add button, remove button, label, progress bar and drag handle are visible. Taps and
 * drag starts go out through the PackageActionListener registered with setOnPackageActionListener.
 * updateProgress changes one row's views directly, while onItemMove and onItemDismiss submit an
 * edited copy of currentList so the rows are updated from the new list.
 */
package com.drarezo.sticker.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarezo.sticker.R
import com.drarezo.sticker.model.StickerPackage
import app.core.widget.recycler.ItemTouchHelperAdapter
import app.core.widget.recycler.StickerPackageDiffCallback

class StickerPackageListAdapter : ListAdapter<StickerPackage, StickerPackageListAdapter.PackageListViewHolder>(StickerPackageDiffCallback()),
        ItemTouchHelperAdapter {

    /**
     * Every call on it uses a safe call, so touches and clicks before a listener is set, or after
     * it is set to null, do nothing.
     */
    private var listener: PackageActionListener? = null
    // 0浏览；1编辑；其他排序
    var mode: Int = 0
        set(value) {
            field = value
            // Rows pick their visibility from mode only when bound, so without a full rebind the
            // rows already on screen would keep the old mode's layout.
            notifyDataSetChanged()
        }

    inner class PackageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    fun setOnPackageActionListener(listener: PackageActionListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: PackageListViewHolder, position: Int) {
        // Click and touch listeners are attached again on every bind, so each one uses the holder
        // and item from the latest bind.
        val item = getItem(position)
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.name).text = item.getDisplayName(itemView.context)
        itemView.findViewById<TextView>(R.id.description).text = item.getSummary(itemView.context)
        Glide.with(itemView).load(item.bigPicUrl).placeholder(R.drawable.sticker_ic_default_package).into(itemView.findViewById<ImageView>(R.id.icon))
        // Returning true consumes every touch on the handle. Only ACTION_DOWN reaches the
        // listener, so a drag can start as soon as the finger goes down.
        itemView.findViewById<ImageView>(R.id.handle).setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                listener?.onDragStart(holder)
            }
            true
        }
        itemView.findViewById<TextView>(R.id.add_btn).setOnClickListener {
            listener?.onAddClick(holder, item)
        }
        itemView.findViewById<TextView>(R.id.remove_btn).setOnClickListener {
            listener?.onRemoveClick(holder, item)
        }
        // Each branch sets the visibility of every view it controls because view holders are
        // reused. A view left unset would keep the state from whichever row used the holder
        // before.
        when (mode) {
            1 -> {
                itemView.findViewById<TextView>(R.id.add_btn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.remove_btn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.label).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.handle).visibility = View.GONE
            }
            0 -> {
                // The progress bar is hidden here too, so a rebind drops any progress that
                // updateProgress was showing on a reused holder.
                if (item.isUserAdd) {
                    itemView.findViewById<TextView>(R.id.add_btn).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.label).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.add_btn).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.label).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.remove_btn).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.handle).visibility = View.GONE
            }
            else -> {
                itemView.findViewById<TextView>(R.id.add_btn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.remove_btn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.label).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.handle).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageListViewHolder =
            PackageListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_package, parent, false))

    /**
     * -1 brings the add button back, 100 shows the label, and any other value shows the bar. For
     * example, 40 sets the bar to 40 and hides both the add button and the label. The item is not
     * changed, so the next bind goes back to what isUserAdd gives.
     */
    fun updateProgress(holder: RecyclerView.ViewHolder, progress: Int) {
        val itemView = holder.itemView
        when (progress) {
            -1 -> {
                itemView.findViewById<ProgressBar>(R.id.progress).progress = 0
                itemView.findViewById<TextView>(R.id.add_btn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.label).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
            100 -> {
                itemView.findViewById<ProgressBar>(R.id.progress).progress = 0
                itemView.findViewById<TextView>(R.id.add_btn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.label).visibility = View.VISIBLE
                itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
            else -> {
                itemView.findViewById<ProgressBar>(R.id.progress).progress = progress
                itemView.findViewById<TextView>(R.id.add_btn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.label).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            }
        }
    }

    override fun onItemDismiss(position: Int) {
        // currentList is read-only, so it is copied, edited and submitted again. position must be
        // a valid index, or removeAt throws.
        val packages = currentList.toMutableList()
        packages.removeAt(position)
        submitList(packages)
    }

    /**
     * Moving from 0 to 2 in [A, B, C] gives [B, C] after removeAt and then [B, C, A] after add.
     * The method always returns true.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        val packages = currentList.toMutableList()
        val tmp = packages.removeAt(fromPosition)
        packages.add(toPosition, tmp)
        submitList(packages)
        return true
    }

    /**
     * Callbacks get the row's holder so the receiver can pass it back, for example to
     * updateProgress.
     */
    interface PackageActionListener {

        fun onAddClick(holder: RecyclerView.ViewHolder, pkg: StickerPackage)

        fun onRemoveClick(holder: RecyclerView.ViewHolder, pkg: StickerPackage)

        fun onDragStart(holder: RecyclerView.ViewHolder)
    }
}
