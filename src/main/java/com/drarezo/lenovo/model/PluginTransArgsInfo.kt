package com.drarezo.lenovo.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A net-disk file handed to the contact chooser to be sent on in IM: its name and local copy. */
@Parcelize
class PluginTransArgsInfo(val fileName: String?, val filePath: String?) : Parcelable
