/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): a share is reported to the listener as done, with what it was handed; nothing is signed in (cancelled). */
package cn.sharesdk.wechat.utils;

/** A message WeChat hands to the app; mediaObject says what it carries. */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;
}
