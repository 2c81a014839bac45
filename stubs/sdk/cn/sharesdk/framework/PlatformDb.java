/*
 * Stand-in for ShareSDK's PlatformDb (Mob's sign-in/share service): the account a Platform is
 * signed in with. The stand-in signs in with one local account per platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String token;
    private String userId;
    private String userName;
    private String userIcon = "";
    private String userGender;

    /** Signs in with this platform's local account ("wechat_local_user" and so on). */
    void signIn(String platformName) {
        userId = platformName.toLowerCase() + "_local_user";
        userName = platformName + " user";
        userGender = "m";
        token = "token-" + userId;
    }

    void clear() {
        token = null;
        userId = null;
        userName = null;
        userGender = null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }
}
