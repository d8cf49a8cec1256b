/*
 * The setters fill seven private fields, and the class has no getters. The values therefore leave
 * the object only when it is read reflectively, for example when it is serialized into a request.
 */
package com.branoro.map.sdk.rest.result;

/**
 * The request that stores a mail account of the user on the server.
 */
public class AddMailAccountBean {
    private String protocolId;
    private String protocol;
    private String emailAddr;
    private String emailPass;
    private String emailServer;
    /**
     * Both int fields stay 0 when their setters are never called, while unset string fields stay
     * null.
     */
    private int isLogin;
    private int mainMail;

    public void setProtocolId(String protocolId) {
        this.protocolId = protocolId;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public void setEmailPass(String emailPass) {
        this.emailPass = emailPass;
    }

    public void setEmailServer(String emailServer) {
        this.emailServer = emailServer;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public void setMainMail(int mainMail) {
        this.mainMail = mainMail;
    }
}
