package com.branoro.serviceno.info;

/**
 * One message of a service-number push in one language: title, summary, cover image, how a tap
 * opens it (openType: 0 none, 1 only on the PC, 2 and 3 in the app) and extras (JSON: e.g.
 * vmmOperationType, hideDetailButton, detailButtonText).
 */
public class ServiceMessageInfo {
    private String title;
    private String summary;
    private String imgurlB;
    private String extras = "";
    private int openType;
    /** The push that carries this message; set when the push hands out its messages. */
    private transient ServicePushInfo servicePush;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgurlB() {
        return imgurlB;
    }

    public String getExtras() {
        return extras;
    }

    public int getOpenType() {
        return openType;
    }

    public ServicePushInfo getServicePush() {
        return servicePush;
    }

    void setServicePush(ServicePushInfo servicePush) {
        this.servicePush = servicePush;
    }
}
