/*
 * Generic wrapper pairing a load-state code with optional data; data stays null unless the
 * two-argument constructor is used.
 */
package com.drarezo.session.model

class ModelReturnInfo<M>(var type: Int) {

    var data: M? = null

    constructor(type: Int, data: M) : this(type) {
        this.data = data
    }

    companion object {
        const val LOAD_DATA_START = 1  // 开始加载数据
        const val LOAD_DATA_SUCCESS = 2  // 加载数据成功
        const val LOAD_DATA_FAILED = 3   // 加载数据失败
    }
}
