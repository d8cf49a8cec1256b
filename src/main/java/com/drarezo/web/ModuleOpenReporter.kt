/*
 * Reports an H5 open event named login with the module's identifier, name and version. firstOpen
 * is true when the stored count is at most 1, so a count of 2 reports false.
 */
package com.drarezo.web

import com.drarezo.mop.api.model.H5ActionMsg
import com.branoro.map.sdk.model.ModuleInfo

import app.core.tracker.h5.H5Tracker

import io.reactivex.functions.Consumer

class ModuleOpenReporter(private val info: ModuleInfo?) : Consumer<Int> {
    public override fun accept(count: Int) {
        H5Tracker.getInstance().onH5Report(H5ActionMsg.Builder("login")
                .identifier(info?.identifier)
                .firstOpen(count <= 1)
                .name(info?.name)
                .version(info?.version))
    }
}
