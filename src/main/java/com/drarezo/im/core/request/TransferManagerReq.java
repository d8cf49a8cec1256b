/*
 * Builds the "transfer_managers" request in the "team" service. The constructor stamps cid, sid
 * and a fresh sq. Build attaches a TransferManager payload naming the sender, the team, the target
 * in "to" with its "toApp", the optional fApp and a leave flag.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.core.sdk.internal.manager.SqGenerator;

public class TransferManagerReq extends BaseInfo<TransferManagerReq.TransferManager> {

    public static final String SID = "team";
    public static final String CID = "transfer_managers";

    public TransferManagerReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqGenerator.getInstance().generateSq());
    }

    /**
     * Returns a new instance per call, so each transfer request gets its own sq.
     */
    public static TransferManagerReq Build(TransferManager transferManager){
        TransferManagerReq transferManagerReq = new TransferManagerReq();
        transferManagerReq.setData(transferManager);
        return transferManagerReq;
    }


    public static class TransferManager {

        @SerializedName("from")
        public String from;

        @SerializedName("id")
        public String id;

        @SerializedName("to")
        public String to;


        /**
         * 当前客户端应用的appkey:即由谁来处理当前team的管理权限(可选)
         * 1.包含fApp字段则表示该team的管理权由该appkey表示的应用决定(可以是转让权限的目标from，也可以是手动指定的应用)
         * 2.不包含fApp字段则表示该team管理权限由登录用户管理(当前不处理跨应用则无需该字段)
         **/
        @SerializedName("fApp")
        public String fApp;

        /**
         * As a primitive it is false unless setLeave(true) is called, and the request always
         * carries a value for it instead of leaving the key out.
         */
        @SerializedName("leave")
        public boolean leave; //(可选项)是否离开群,false:不离开;true:离开

        /**
         * Sent under "toApp", beside the target in "to". It is a separate field from fApp.
         */
        @SerializedName("toApp")
        public String toApp;

        public String getFrom() {
            return from;
        }

        public String getId() {
            return id;
        }

        public String getTo() {
            return to;
        }

        public String getToApp() {
            return toApp;
        }

        public String getfApp() {
            return fApp;
        }

        /**
         * The boolean getter is named isLeave, not getLeave.
         */
        public boolean isLeave() {
            return leave;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLeave(boolean leave) {
            this.leave = leave;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setToApp(String toApp) {
            this.toApp = toApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
