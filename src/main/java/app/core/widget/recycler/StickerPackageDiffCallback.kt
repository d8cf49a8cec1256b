package app.core.widget.recycler

import androidx.recyclerview.widget.DiffUtil
import com.drarezo.sticker.model.StickerPackage

/**
 * Sticker packages are the same item by id, and the same content when equal.
 */
class StickerPackageDiffCallback : DiffUtil.ItemCallback<StickerPackage>() {
    override fun areItemsTheSame(oldItem: StickerPackage, newItem: StickerPackage): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: StickerPackage, newItem: StickerPackage): Boolean = oldItem == newItem
}
