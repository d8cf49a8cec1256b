package com.drarezo.tanslate

import com.drarezo.http.result.Result
import com.drarezo.start.bean.LanguageItemBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The translation server (BuildConfigHelper.translateApi()): the languages it translates into,
 * and a translation.
 */
interface TranslateRestClient {
    @GET("language/support")
    fun getSupportLan(@Query("type") type: String): Observable<Result<List<LanguageItemBean>>>

    @POST("trans")
    fun trans(@Body params: TranslateParams): Observable<Result<TranslateResult>>
}
