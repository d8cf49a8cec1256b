/*
 * Holds the outcome of one file operation: a Code, the source path, and whichever of the encrypted
 * or decrypted output paths applies, with the other left empty.
 */
package com.drarezo.security

/**
 *
 * 名称  :  文件加解密结果
 *
 */
data class MxFileResult(
        var code: Code,
        var path: String,
        var encryptedPath: String,
        var decryptedPath: String
) {
    enum class Code(var code: Int) {
        /**
         * 成功
         */
        SUCCESS(0),
        /**
         * 不是加密文件
         */
        NOT_DECRYPTED_FILE(-1),
        /**
         * 打不开加密文件
         */
        CAN_NOT_OPEN_FILE(-2),
        /**
         * 设置加密key失败
         */
        AES_SET_ENCRYPT_KEY_FAILED(-3),
        /**
         * 已经是加密文件
         */
        IS_ENCRYPTED_FILE(-4),
        /**
         * 构建参数错误
         */
        FILE_BUILDER_PARAM_ERROR(-5),
        /**
         * 不支持的Android版本
         */
        UNSUPPORTED_ANDROID_SDK(-6),
        /**
         * 未知
         */
        UNKNOWN(-10)
    }

    companion object {
        @JvmStatic
        fun getCode(code: Int?): Code {
            for (value in Code.values()) {
                if (value.code == code) {
                    return value
                }
            }
            return Code.UNKNOWN
        }

        @JvmStatic
        fun isSuccess(code: Int?): Boolean {
            return Code.SUCCESS.code == code
        }
    }
}
