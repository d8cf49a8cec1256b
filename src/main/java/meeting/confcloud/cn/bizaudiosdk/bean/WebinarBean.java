/*
 * Holds a reply made of an int status, a message and a nested WebinarData payload. The payload
 * carries streamUrl, streamKey, liveUrl and the int isPushVideoSteam, all reached through plain
 * getters and setters.
 */
package meeting.confcloud.cn.bizaudiosdk.bean;

public class WebinarBean {


    /**
     * status
     */
    public int status;
    /**
     * message
     */
    public String message;
    /**
     * data
     */
    public WebinarData data;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * These accessor names differ from the field name data. Tools that map properties by getter
     * and setter names see a property called webinatData, while field-based mapping uses data.
     */
    public WebinarData getWebinatData() {
        return data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWebinatData(WebinarData data) {
        this.data = data;
    }


    /**
     * Static nested class, so it can be created without an enclosing WebinarBean instance.
     */
    public static class WebinarData {


        /**
         * streamUrl
         */
        public String streamUrl;
        /**
         * isPushVideoSteam
         */
        public int isPushVideoSteam;
        /**
         * streamKey
         */
        public String streamKey;
        /**
         * liveUrl
         */
        public String liveUrl;

        /**
         * Returned as the raw int; nothing here gives its values a meaning.
         */
        public int getIsPushVideoSteam() {
            return isPushVideoSteam;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public String getStreamKey() {
            return streamKey;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public void setIsPushVideoSteam(int isPushVideoSteam) {
            this.isPushVideoSteam = isPushVideoSteam;
        }

        public void setLiveUrl(String liveUrl) {
            this.liveUrl = liveUrl;
        }

        public void setStreamKey(String streamKey) {
            this.streamKey = streamKey;
        }

        public void setStreamUrl(String streamUrl) {
            this.streamUrl = streamUrl;
        }
    }
}
