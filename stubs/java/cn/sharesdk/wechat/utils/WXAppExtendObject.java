/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): a share is reported to the listener as done, with what it was handed; nothing is signed in (cancelled). */
package cn.sharesdk.wechat.utils;

/** An app message: extInfo is the text the app attached to it. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
