/*
 * Body of a location message: the place's coordinates (as the message carries them, in text) and
 * its address.
 */
package com.drarezo.im.api.model

class ElementLocation : Element() {
    var latitude: String? = null
    var longitude: String? = null
    var address: String? = null
}
