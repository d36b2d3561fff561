package com.evralix.beans;

/**
 * The signed-in user's profile as the server and UserInfoDao keep it. Counts are numeric text.
 */
public class UserInfoBean {
    public String nickname = "";
    public String avatar = "";
    /** Country as "code|name". */
    public String codeCountry = "";
    /** Topics the user published. */
    public String productNum = "0";
    public String myProductNum = "0";
    /** Topics the user collected. */
    public String collectNum = "0";
}
