/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): nothing is shared or signed in; every action is reported to the listener as cancelled. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
