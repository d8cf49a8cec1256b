package com.branoro.luckymoney.model;

import com.drarezo.http.result.Result;

import java.util.List;

/**
 * The server's reply with the red-packet covers.
 */
public class LMCoverListInfo extends Result<List<LMCoverInfo>> {
}
