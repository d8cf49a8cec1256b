/*
 * Response payload of a translation, holding the translated text.
 */
package com.drarezo.tanslate

data class TranslateResult(val translated: String)
