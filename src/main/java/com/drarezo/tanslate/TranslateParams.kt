/*
 * Request body for trans; translate overwrites targetLanguage before sending.
 */
package com.drarezo.tanslate

data class TranslateParams(var body: String,var targetLanguage: String)
