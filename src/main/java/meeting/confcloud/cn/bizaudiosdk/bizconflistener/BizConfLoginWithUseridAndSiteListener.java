package meeting.confcloud.cn.bizaudiosdk.bizconflistener;

/** Told how the login of a meeting account by user id and site password, and its logout, went. */
public interface BizConfLoginWithUseridAndSiteListener {
    void loginWithUserAndSiteSuccess(long code, String msg);

    void loginWithUserAndSiteFail(long code, String msg);

    void logoutWithUserAndSiteSuccess(String msg);
}
