package com.branoro.luckymoney.model;

import com.drarezo.http.result.Result;

/**
 * The server's reply with a page of the red-packet shares the user received in a year.
 */
public class LMGetRedEnvelopeByReceivedIdInfo extends Result<LMData> {
}
