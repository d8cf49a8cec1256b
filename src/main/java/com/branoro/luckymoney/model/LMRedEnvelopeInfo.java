/*
 * Holds the reply for one red packet as the generic Result over the nested Data. The detail,
 * create and grab calls of LMRestClient all return this type. Data has only getters, so its fields
 * are filled by parsing the reply and read as they came.
 */
package com.branoro.luckymoney.model;

import com.drarezo.http.result.Result;

/**
 * The server's reply with one red packet: what was sent, what is left, the share of the asking
 * user (myAmount, empty when none) and a page of the shares grabbed (redEnvelopeDtls).
 */
public class LMRedEnvelopeInfo extends Result<LMRedEnvelopeInfo.Data> {

    /**
     * Amounts here are strings, so any sum or comparison needs them parsed first; counts are plain
     * ints as the server sent them.
     */
    public static class Data {
        private String rid;
        private String senderJid;
        private String senderName;
        private int type;
        private int quantity;
        private String amount;
        private String greeting;
        private String coverId;
        private int grabbedCount;
        private String grabbedAmount;
        private String myAmount;
        private long createTime;
        /**
         * Holds only one page of the grabbed shares; its total counts all of them, so the list can
         * be shorter than total.
         */
        private RedEnvelopeDtlsList redEnvelopeDtls;

        public String getRid() {
            return rid;
        }

        public String getSenderJid() {
            return senderJid;
        }

        public String getSenderName() {
            return senderName;
        }

        public int getType() {
            return type;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getAmount() {
            return amount;
        }

        public String getGreeting() {
            return greeting;
        }

        public String getCoverId() {
            return coverId;
        }

        public int getGrabbedCount() {
            return grabbedCount;
        }

        public String getGrabbedAmount() {
            return grabbedAmount;
        }

        public String getMyAmount() {
            return myAmount;
        }

        public long getCreateTime() {
            return createTime;
        }

        public RedEnvelopeDtlsList getRedEnvelopeDtls() {
            return redEnvelopeDtls;
        }
    }
}
