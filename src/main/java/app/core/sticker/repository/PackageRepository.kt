package app.core.sticker.repository

import androidx.lifecycle.LiveData
import com.drarezo.sticker.core.StickerCore
import com.drarezo.sticker.model.StickerPackage

/**
 * The sticker packages: the ones the user added, and all of the server's.
 */
class PackageRepository(private val core: StickerCore) {

    fun getInstalledPackages(): LiveData<List<StickerPackage>> = core.installedPackages

    fun getAvailablePackages(): LiveData<List<StickerPackage>> = core.availablePackages
}
