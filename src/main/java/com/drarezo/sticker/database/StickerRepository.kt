/*
 * Exposes the sticker core's state as LiveData for view models: one flat list built from the
 * stickers of all installed packages, and the core's stream of package changes.
 */
package com.drarezo.sticker.database

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerChangeLiveData

/**
 * The stickers of the user's packages, and their changes.
 */
class StickerRepository(private val core: StickerCore) {

    /**
     * This is recomputed on each emission of installedPackages, and a package whose stickers list
     * is null adds nothing to the list.
     */
    fun getStickers(): LiveData<List<Sticker>> =
            Transformations.map(core.installedPackages) { packages -> packages.flatMap { it.stickers ?: emptyList() } }

    fun getStickerChangeLiveData(): StickerChangeLiveData = core.stickerChanges
}
