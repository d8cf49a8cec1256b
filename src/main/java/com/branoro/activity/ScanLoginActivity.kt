/*
 * Lets the user approve or reject a login request that came from a scanned code. onCreate reads
 * the LoginScanResult extra and wires two buttons: grant calls request(true) and cancel calls
 * request(false). request sends the request ID, the grant flag, the access token and an encrypted
 * password to the server on an IO thread. It handles the reply on the main thread and closes the
 * screen on success.
 */
package com.branoro.activity

import android.os.Bundle
import com.drarezo.http.result.Result
import com.drarezo.muc.api.MucSdk
import com.drarezo.scan.LoginScanResult
import com.drarezo.util.AlgorithmUtils
import com.drarezo.util.ToastUtils
import com.branoro.connect.R
import com.branoro.rest.MasScanLoginClient
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@Suppress("all")
class ScanLoginActivity : McBaseActivity() {
    companion object {
        const val KEY_MOBILE_SCAN_RESULT = "MobileScanResult"
    }

    /**
     * Null when the launching intent has no extra under KEY_MOBILE_SCAN_RESULT; request then sends
     * a null request ID.
     */
    var loginScanResult: LoginScanResult? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mas_scan_login)
        loginScanResult = intent.getParcelableExtra(KEY_MOBILE_SCAN_RESULT)
        setToolbarTitle(R.string.scan_login_title)
        // throttleFirst drops any further clicks within one second of the first, so a double tap
        // sends one request; bindToLifecycle ends the stream together with the activity.
        RxView.clicks(findViewById(R.id.btn_mas_scan_login))
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Any>())
            .doOnNext { request(true) }
            .subscribe()
        RxView.clicks(findViewById(R.id.btn_mas_scan_login_cancel))
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Any>())
            .doOnNext { request(false) }
            .subscribe()
    }


    private fun request(isGrant: Boolean) {
        val requestID = loginScanResult?.requestID
        val appKey = MucSdk.appKey()
        val lastPassword = MucSdk.getInstance().lastPassword()
        // The last password is DES-encrypted with the SDK app key as the key before it is sent.
        val password: String? = AlgorithmUtils.DES.encryptString(appKey, lastPassword)
        MasScanLoginClient.getClient(this).mobileLogin(
            requestID,
            if (isGrant) 1 else 0,
            MucSdk.accessToken(),
            password
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                hideTipsDialog()
                ToastUtils.showShort(this, R.string.scan_login_request_failed)
            }
            .subscribe({ result: Result<Any?>? ->
                hideTipsDialog()
                // On success the screen closes for both grant and cancel, but only grant shows a
                // toast. A null or failed result shows the server message or a generic failure
                // text, and the screen stays open.
                if (result != null && result.isSuccess) {
                    if (isGrant) {
                        ToastUtils.showShort(this, R.string.scan_login_grant_success)
                    }
                    finish()
                } else {
                    ToastUtils.showShort(
                        this,
                        if (result != null) result.getMsg()
                        else getString(R.string.scan_login_request_failed)
                    )
                }
            }, { })
    }
}
