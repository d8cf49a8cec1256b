/*
 * Builds a PackageListViewModel around one shared PackageRepository for ViewModelProvider.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.sticker.repository.PackageRepository

class PackageListViewModelFactory(
    private val repository: PackageRepository) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, so this factory yields a PackageListViewModel whatever class is
        // requested.
        return PackageListViewModel(repository) as T
    }
}
