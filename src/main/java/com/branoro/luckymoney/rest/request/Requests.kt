package com.branoro.luckymoney.rest.request

/** One red packet and a page of its shares (rid, the page, the asking user jid). */
class GetRedEnvelopeRequest {
    var rid: String? = null
    var dtlPageIndex: String? = null
    var dtlPageSize: String? = null
    var jid: String? = null
}

/** A page of the shares jid received in a year. */
class GetRedEnvelopeByReceivedIdRequest {
    var jid: String? = null
    var year: String? = null
    var pageIndex: String? = null
    var pageSize: String? = null
}

/** A page of the red packets jid sent in a year. */
class GetRedEnvelopeByJidRequest {
    var jid: String? = null
    var year: String? = null
    var pageIndex: String? = null
    var pageSize: String? = null
}

/** The summary of a year's received shares of jid. */
class StatisticalByReceivedIdRequest {
    var jid: String? = null
    var year: String? = null
}

/** The summary of a year's red packets jid sent. */
class GetRedEnvelopeStatisticalRequest {
    var jid: String? = null
    var year: String? = null
}

/**
 * A new red packet of jid into the chat sid: type 1 lucky (random shares of amount), 2 normal
 * (amount for each of quantity), 3 directional (random shares of amount for the receivers only,
 * comma-separated uids); amount in yuan.
 */
class CreateRedEnvelopeRequest {
    var jid: String? = null
    var sid: String? = null
    var type: String? = null
    var quantity: String? = null
    var amount: String? = null
    var greeting: String? = null
    var coverId: String? = null
    var receivers: String? = null
}

/** jid opens the red packet rid: takes a share if one is left for them. */
class GrabRedEnvelopeRequest {
    var rid: String? = null
    var jid: String? = null
}
