/*
 * Static teardown hook for a LocationPoiProvider, callable from Java through @JvmStatic.
 */
package app.map.poi

import com.drarezo.session.map.LocationPoiProvider

object PoiProviderHelper {

  @JvmStatic
  fun onDestroy(provider: LocationPoiProvider) {
    // The default onDestroy of a poi provider does nothing.
  }
}
