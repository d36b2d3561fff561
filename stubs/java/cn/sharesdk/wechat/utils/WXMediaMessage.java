/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): nothing is shared or signed in; every action is reported to the listener as cancelled. */
package cn.sharesdk.wechat.utils;

/** A message WeChat hands to the app; mediaObject says what it carries. */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;
}
