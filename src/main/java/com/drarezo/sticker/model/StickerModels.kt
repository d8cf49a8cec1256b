package com.drarezo.sticker.model

import android.content.Context
import androidx.lifecycle.LiveData
import com.drarezo.util.LocaleHelper
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/**
 * A text in several languages: language ("en", "zh", ...) to text.
 */
class StickerLocaleMap : HashMap<String, String>() {
    /** The text in the app's language, else in English, else any. */
    fun get(context: Context): String? =
            this[LocaleHelper.getLocale(context).language] ?: this["en"] ?: values.firstOrNull()
}

/**
 * Reads a StickerLocaleMap from the sticker server's JSON, a list of {"locale", "value"} (the
 * locale a name or {"name"}); the app's CustomAspect reads the same form in its place.
 */
class StickerLocaleJsonDeserializer : JsonDeserializer<StickerLocaleMap> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StickerLocaleMap {
        val map = StickerLocaleMap()
        if (json != null && json.isJsonArray) {
            for (element in json.asJsonArray) {
                val item = if (element.isJsonObject) element.asJsonObject else continue
                val locale = item.get("locale") ?: continue
                val name = if (locale.isJsonObject) locale.asJsonObject.get("name").asString else locale.asString
                map[name] = item.get("value").asString
            }
        }
        return map
    }
}

/** One sticker of a package. */
data class Sticker(val id: String, val packageId: String?, val url: String?)

/**
 * A sticker package of the sticker server: its names and summaries per language, its picture,
 * its stickers, and whether the user has added it.
 */
data class StickerPackage(
    val id: String,
    @JsonAdapter(StickerLocaleJsonDeserializer::class) val name: StickerLocaleMap?,
    @JsonAdapter(StickerLocaleJsonDeserializer::class) val summary: StickerLocaleMap?,
    val bigPicUrl: String?,
    val stickers: List<Sticker>?,
    var isUserAdd: Boolean = false
) {
    fun getDisplayName(context: Context): String = name?.get(context) ?: id

    fun getSummary(context: Context): String = summary?.get(context) ?: ""
}

/**
 * The package whose stickers were added or removed last.
 */
class StickerChangeLiveData : LiveData<StickerPackage>() {
    fun changed(pkg: StickerPackage) = postValue(pkg)
}
