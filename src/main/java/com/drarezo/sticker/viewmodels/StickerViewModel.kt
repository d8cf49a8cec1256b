/*
 * Passes the sticker list and the sticker change stream from StickerRepository through to
 * observing screens.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarezo.sticker.database.StickerRepository
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerChangeLiveData

class StickerViewModel(
    private val stickerRepository: StickerRepository) : ViewModel() {

    /**
     * Nothing is cached here; each call asks the repository again and returns whatever LiveData it
     * gives.
     */
    fun getStickers(): LiveData<List<Sticker>> {
        return stickerRepository.getStickers()
    }

    fun getStickerChanges(): StickerChangeLiveData {
        return stickerRepository.getStickerChangeLiveData()
    }
}
