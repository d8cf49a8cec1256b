package com.branoro.luckymoney.model;

import com.drarezo.http.result.Result;

/**
 * The server's reply with a page of the red packets the user sent in a year.
 */
public class LMGetRedEnvelopeByJidInfo extends Result<LMData> {
}
