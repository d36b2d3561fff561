/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): a share is reported to the listener as done, with what it was handed; a sign-in signs in the account a test or the launcher chose (Platform.chooseAccount). */
package cn.sharesdk.framework;

/** The signed-in account of a platform; empty until a sign-in. */
public class PlatformDb {
    private String token;
    private String userId;
    private String userName;
    private String userIcon;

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

    void signIn(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    void clear() {
        token = null;
        userId = null;
        userName = null;
        userIcon = null;
    }
}
