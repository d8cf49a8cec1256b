/*
 * A headless entry point that passes an intent extra to the Alipay auth or pay helper and finishes
 * at once. The action must be the package name plus ".alipay.auth" or ".alipay.pay". Any other
 * action just closes the activity.
 */
package com.drarezo.alipay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.core.alipay.AlipayAuthHelper
import app.core.alipay.AlipayPayHelper

class AlipayEntryActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == packageName + ".alipay.auth") {
            openAuthScheme(getIntent().getStringExtra("query"))
        } else if (intent.action == packageName + ".alipay.pay") {
            pay(intent.getStringExtra("payInfo"))
        }
        finish()
    }

    private fun openAuthScheme(str: String?) {
        AlipayAuthHelper(this).openAuthScheme(this, str)
    }

    private fun pay(str: String?) {
        AlipayPayHelper(this).pay(this, str)
    }
}
