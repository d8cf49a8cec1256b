package com.drarezo.location

/**
 * A location fix with its address, or the reason there is none ([errorCode] not 0, with
 * [errorInfo]). T is the kind of fix it was made from.
 */
interface ILocation<T> {
    val errorCode: Int
    val errorInfo: String?
    val latitude: Double
    val longitude: Double
    val address: String?
    val country: String?
    val province: String?
    val city: String?
    val cityCode: String?
    val district: String?
    val street: String?
}
