package com.drarezo.util

import com.drarezo.base.BaseApplication
import java.net.URI
import java.util.Properties

/**
 * The build's settings: the app key, the servers' URLs and the feature switches, from the assets
 * file build_config.properties. A JVM system property "connect.<name>" replaces an entry;
 * "${server}" in a value stands for the entry "server", "${serverHost}" for its host and
 * "${serverPort+n}" for its port plus n (the IM sockets beside the HTTP server).
 */
class BuildConfigHelper {
    companion object {
        private const val FILE = "build_config.properties"

        private val properties: Properties by lazy {
            Properties().apply {
                BaseApplication.getInstance().assets.open(FILE).use { load(it) }
            }
        }

        private fun value(name: String): String {
            val raw = System.getProperty("connect.$name") ?: properties.getProperty(name)
                ?: throw IllegalStateException("$FILE has no $name")
            if (name == "server") {
                return raw
            }
            return resolve(raw)
        }

        /**
         * The value with "${server}", "${serverHost}" and "${serverPort+n}" put in (also for the
         * meeting SDK's config.properties, read through PropertiesTools).
         */
        @JvmStatic
        fun resolve(raw: String): String {
            val server = URI(value("server"))
            val port = if (server.port != -1) server.port else server.toURL().defaultPort
            return raw.replace("\${server}", server.toString()).replace("\${serverHost}", server.host)
                .replace(Regex("""\$\{serverPort\+(\d+)}""")) { (port + it.groupValues[1].toInt()).toString() }
        }

        @JvmStatic
        fun appKey(): String = value("appKey")

        @JvmStatic
        fun baseHost(): String = value("baseHost")

        @JvmStatic
        fun api(): String = value("api")

        @JvmStatic
        fun mdmApi(): String = value("mdmApi")

        @JvmStatic
        fun masApi(): String = value("masApi")

        @JvmStatic
        fun mndApi(): String = value("mndApi")

        @JvmStatic
        fun meetingApi(): String = value("meetingApi")

        @JvmStatic
        fun translateApi(): String = value("translateApi")

        @JvmStatic
        fun mrmApi(): String = value("mrmApi")

        @JvmStatic
        fun imHost(): String = value("imHost")

        @JvmStatic
        fun imPort(): Int = value("imPort").toInt()

        @JvmStatic
        fun imFileHost(): String = value("imFileHost")

        @JvmStatic
        fun imFilePort(): Int = value("imFilePort").toInt()

        @JvmStatic
        fun sidDelimiter(): String = value("sidDelimiter")

        @JvmStatic
        fun emk(): String = value("emk")

        @JvmStatic
        fun fGroupType(): Boolean = value("fGroupType").toBoolean()

        @JvmStatic
        fun fDisableCocoGroup(): Boolean = value("fDisableCocoGroup").toBoolean()

        @JvmStatic
        fun fTranslate(): Boolean = value("fTranslate").toBoolean()

        /**
         * In MB: larger files are not opened for online editing.
         */
        @JvmStatic
        fun onLineEditFileSizeLimit(): Int = value("onLineEditFileSizeLimit").toInt()
    }
}
