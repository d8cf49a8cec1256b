/*
 * Builds a StickerViewModel around one shared StickerRepository for ViewModelProvider.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.drarezo.sticker.database.StickerRepository

class StickerViewModelFactory(
    private val repository: StickerRepository) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, so every request gets a StickerViewModel bound to the same
        // repository.
        return StickerViewModel(repository) as T
    }
}
