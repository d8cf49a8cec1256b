package com.drarezo.search.bean;

import com.drarezo.im.api.model.IMMessage;

/**
 * One hit of the roaming (server) message search: {"data": {"msg": {...}}}.
 */
public class RoamDataBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private IMMessage msg;

        public IMMessage getMsg() {
            return msg;
        }
    }
}
