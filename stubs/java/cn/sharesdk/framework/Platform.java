/* Stand-in for ShareSDK (share and third-party sign-in service, not served by any registry): a share is reported to the listener as done, with what it was handed; a sign-in signs in the account a test or the launcher chose (chooseAccount), or is cancelled when none was chosen. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** One share or sign-in platform, found by name through ShareSDK.getPlatform. */
public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    /** What a share carries; the platform reads only the fields that were set. */
    public static class ShareParams {
        private String title;
        private String text;
        private String imagePath;
        private String imageUrl;
        private String filePath;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    /** The account the user signs in with on the platform's sign-in page; null: the user cancels. */
    private static volatile String[] chosenAccount;

    /** Chooses the account (user id, name, token) the next sign-ins give; null: sign-ins are cancelled. */
    public static void chooseAccount(String userId, String userName, String token) {
        chosenAccount = userId == null ? null : new String[]{userId, userName, token};
    }

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The platform's own app is not on this device. */
    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    /** Signs in the chosen account and reports it through onComplete; with none chosen, onCancel. */
    public void authorize() {
        final String[] account = chosenAccount;
        if (account == null) {
            reportCancel(ACTION_AUTHORIZING);
            return;
        }
        db.signIn(account[0], account[1], account[2]);
        final HashMap<String, Object> result = new HashMap<>();
        result.put("userId", account[0]);
        result.put("userName", account[1]);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, result);
                }
            }
        });
    }

    /** The share is done: the listener gets onComplete with the fields that were set. */
    public void share(ShareParams params) {
        final HashMap<String, Object> handed = new HashMap<>();
        String[] names = {"title", "text", "imagePath", "imageUrl", "filePath", "url"};
        String[] values = {params.title, params.text, params.imagePath, params.imageUrl, params.filePath, params.url};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                handed.put(names[i], values[i]);
            }
        }
        if (params.shareType != 0) {
            handed.put("shareType", params.shareType);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, handed);
                }
            }
        });
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    private void reportCancel(final int action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancel(Platform.this, action);
                }
            }
        });
    }
}
