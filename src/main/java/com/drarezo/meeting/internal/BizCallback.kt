/*
 * Base callback whose success and failure hooks do nothing until overridden.
 */
package com.drarezo.meeting.internal

import android.content.Context

open class BizCallback<T>(var context:Context?,var prefix:String?){

    open fun onSccess(resultData: T?){}

    open fun onFailed(resultCode: Int,resultMsg : String){}
}
