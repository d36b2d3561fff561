/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): a share is reported to the listener as done, with what it was handed; nothing is signed in (cancelled). */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
