/*
 * Hands the installed and available sticker package lists from PackageRepository to screens as
 * LiveData.
 */
package com.drarezo.sticker.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.core.sticker.repository.PackageRepository
import com.drarezo.sticker.model.StickerPackage

class PackageListViewModel(packageRepository: PackageRepository) : ViewModel() {
    /**
     * Both streams are fetched once at construction, so every getter returns the same LiveData
     * instance for this view model's lifetime.
     */
    private val installedPackages: LiveData<List<StickerPackage>> = packageRepository.getInstalledPackages()
    private val availablePackages: LiveData<List<StickerPackage>> = packageRepository.getAvailablePackages()

    fun getAvailablePackages() = availablePackages

    fun getInstalledPackages() = installedPackages
}
