/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): nothing is shared or signed in; every action is reported to the listener as cancelled. */
package cn.sharesdk.wechat.utils;

/** An app message: extInfo is the text the app attached to it. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
