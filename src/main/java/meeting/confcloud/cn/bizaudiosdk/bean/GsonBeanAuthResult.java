package meeting.confcloud.cn.bizaudiosdk.bean;

/**
 * The answer of api/sdk/auth: status 100 = the channel is authorised, with the meeting
 * engine's credentials (key and secret, or a JWT) and the id of the channel's auto-login user.
 */
public class GsonBeanAuthResult {
    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int authId;
        private String key;
        private String secret;
        private String token;

        public int getAuthId() {
            return authId;
        }

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }

        public String getToken() {
            return token;
        }
    }
}
