/*
 * Body of a message card: a titled link that opens in the app's web view.
 */
package com.drarezo.im.biz.model

import com.drarezo.im.api.model.Element

class ElementMsgCard : Element() {
    var title: String? = null
    var url: String? = null
}
