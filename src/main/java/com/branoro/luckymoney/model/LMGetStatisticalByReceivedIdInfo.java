package com.branoro.luckymoney.model;

import com.drarezo.http.result.Result;

/**
 * The server's reply with a year's summary of the red packets received (or sent): how many, how
 * much in all (yuan), and how many times the user had the best share.
 */
public class LMGetStatisticalByReceivedIdInfo extends Result<LMGetStatisticalByReceivedIdInfo.Data> {

    public static class Data {
        private String year;
        private int count;
        private String amount;
        private int bestCount;

        public String getYear() {
            return year;
        }

        public int getCount() {
            return count;
        }

        public String getAmount() {
            return amount;
        }

        public int getBestCount() {
            return bestCount;
        }
    }
}
