/*
 * Lets the user share a captured photo or video: it previews the file named by the IMGPATH extra,
 * takes a title limited by a weighted length filter and an emoji check, and offers a horizontal
 * list of platforms to pick from. A share click passes a 4-second repeat guard and a mobile-data
 * prompt, then shares directly through UploadAndSharedPresenter, uploads first, or, after an
 * earlier successful upload, shares the stored page link again. The presenter reports back through
 * uploadProgress, uploadComplete, showWaitDialog and toastShareResult, and reads title, media
 * type, platform index and paths through the getters. Dialogs and toasts pass through
 * mDelayHandler, which onDestroy clears so later posts are dropped.
 */
package com.evralix.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.config.GduConfig;
import com.evralix.config.WebUrlConfig;
import com.evralix.event.FiterVideoEvent;
import com.evralix.mvp_presenter.UploadAndSharedPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.AdapterSharedRecycler;
import com.evralix.mvp_view.iview.IUploadAndSharedView;
import com.evralix.mvp_view.mainActivity.MainActivity;
import com.evralix.phonedrone.R;
import com.evralix.share.helper.Share2PlatformHelper;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

/**
 * Description: 分享时的上传进度
 */
public class UploadAndSharedActivity extends BaseActivity implements IUploadAndSharedView,
        View.OnClickListener {
    /**
     * Intent extra keys: IMGPATH carries the media path, NEEDSHOWHADSAVE (default true) toggles
     * the saved label, and SHAREDTAG selects the entry mode read in initViews.
     */
    public static final String IMGPATH = "IMGPATH";
    public static final String NEEDSHOWHADSAVE = "NEEDSHOWHADSAVE";
    public static final String SHAREDTAG = "sharedTag";
    private RecyclerView recyclerView;
    private AdapterSharedRecycler adapterSharedRecycler;
    /**
     * Replaced in initViews by the IMGPATH extra before any other use.
     */
    private String imgPath = "/sdcard/gdu/phoneDrone/test.jpg";
    private View converBg;
    private ImageView ivShared, coverPlay;
    private EditText editText;
    private ImageView iv_cancel;
    private DialogUtils dialogUtils;
    private TextView tv_headRight, hadSave;
    private TextView btn_shared, mDirectShareTextView;
    private TextView tv_progress;
    private UploadAndSharedPresenter uploadAndSharedPresenter;
    private FrameLayout frameLayout_progress;
    private ProgressBar progressBar_upload;
    private double preProgress;//记录当前上传的进度，如果后面的小于前面的，则仍然设置前面的值给进度条
    private Dialog cancelDialog;
    private boolean hadUploadSuccess = false;  //是否已经上传成功过
    private String topicHtml5URL;//分享的网页地址
    private String imgURL;
    private Share2PlatformHelper share2PlatformHelper;
    /**
     * Set only in uploadComplete on success, to the uploaded path with a video's .mp4 turned into
     * .jpg; shareUrl appends it to a URL.
     */
    private String key;//文件名
    /**
     * Milliseconds during which clickJudge turns away another share click.
     */
    public static final int CLICK_DELAY_TIME = 4000;

    /**
     * Set by whichever share button was clicked; uploadOrShare reads it to skip the upload.
     */
    private boolean isDirectShare;
    /**
     * Repeat-click guard, set by clickJudge and cleared by the runnable that clickDelay schedules.
     */
    private boolean isClick = false;
    private int mCurrentMediaType;
    /**
     * Preview source for a video: its thumbnail if one exists, otherwise the video file; stays
     * null for images.
     */
    private String coverPath;


    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each item view carries its adapter position as its tag; the selection is stored in
            // the adapter, the list is redrawn to show it, and the presenter is told of the new
            // platform.
            int position = (int) view.getTag();
            adapterSharedRecycler.currestSelectIndex = position;
            adapterSharedRecycler.notifyDataSetChanged();
            uploadAndSharedPresenter.changePlatform(position);
        }
    };
    /**
     * Maps ShareSDK outcomes onto toasts, all sent through toastShareResult so they pass through
     * mDelayHandler.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            toastShareResult(R.string.SuccessShared);
        }
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            //-100 表示未安装对应客户端
            if (i == -100) {
                toastShareResult(R.string.ErrorPkgUnInstalled);
            } else {
                toastShareResult(R.string.ErrorShared);
            }
        }
        @Override
        public void onCancel(Platform platform, int i) {
            toastShareResult(R.string.CancelShared);
        }
    };
    private Handler mDelayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Code 1 opens the wait dialog and 2 closes it, since showWaitDialog passes its tag as
            // the code; 3 shows a toast whose string resource id rides in obj, as posted by
            // toastShareResult.
            switch (msg.what) {
                case 1:
                    dialogUtils.creatWaitDialog(UploadAndSharedActivity.this,
                            "", getString(R.string.Label_File_Dealing));
                    break;
                case 2:
                    dialogUtils.cancelWaitDailog();
                    break;
                case 3:
                    Toast.makeText(UploadAndSharedActivity.this, ((int) msg.obj),
                            Toast.LENGTH_SHORT).show();
                        break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public int getContentView() {
        return R.layout.activity_shared;

    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_shared_liste);
        ivShared = (ImageView) findViewById(R.id.iv_shared);
        editText = (EditText) findViewById(R.id.et_shared_Declare);
        frameLayout_progress = (FrameLayout) findViewById(R.id.fly_upload_progress);
        progressBar_upload = (ProgressBar) findViewById(R.id.progress_upload_shared);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel_upload_progress);
        tv_progress = (TextView) findViewById(R.id.tv_upload_progress);
        hadSave = (TextView) findViewById(R.id.tv_UploadAndShared_hadSave);
        btn_shared = (TextView) findViewById(R.id.btn_upload_shared);
        tv_headRight = (TextView) findViewById(R.id.tv_select);
        coverPlay = (ImageView) findViewById(R.id.cover_video_play);
        converBg = findViewById(R.id.cover_video_bg);
        mDirectShareTextView = (TextView) findViewById(R.id.direct_share_textview);
        // The length filter trims input before the watcher below sees it; the watcher then undoes
        // multi-char insertions that contain emoji.
        editText.setFilters(new InputFilter[]{filter});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before each edit so an emoji insertion can be rolled back to
                // exactly this text.
                if (!resetText) {
                    cursorPos = start;
                    inputAfterText = s.toString();
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    //当输入2个以上，判断所有字符
                    if (count >= 2) {
                        CharSequence addText = s.subSequence(cursorPos, cursorPos + count);//获取增加的文本
                        if (containsEmoji(addText.toString())) {
                            // setText re-enters this watcher; the flag makes that nested pass skip
                            // the snapshot and the check, and the else branch below then clears
                            // it.
                            resetText = true;
                            Toast.makeText(UploadAndSharedActivity.this,
                                    getString(R.string.can_not_support_emoji), Toast.LENGTH_SHORT)
                                    .show();//提示
                            editText.setText(inputAfterText);
                            String editable = editText.getText().toString().trim();
                            // The cursor goes to the length of the trimmed text, which is the end
                            // unless the restored text ends in whitespace.
                            editText.setSelection(editable.length());
                        }
                    }
                } else {
                    resetText = false;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialogUtils = new DialogUtils(this);
    }

    /**
     * 判断字符串里是不是有emoji
     */
    public static boolean containsEmoji(String source) {
        // Returns true on the first char that isEmojiCharacter rejects and false for an empty
        // string; for example, an emoji stored as a surrogate pair fails on its high half.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * Edit state shared by the TextWatcher: the text and cursor start from before the current
     * edit, and a flag marking a reset made by code.
     */
    private String inputAfterText;
    private int cursorPos;
    private boolean resetText;

    /**
     * 判断字符是否为允许的普通字符（返回false时视为Emoji）
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Rejects control chars below 0x20 other than tab, LF and CR, the surrogate halves 0xD800
        // to 0xDFFF, and 0xFFFE and 0xFFFF; as a char tops out at 0xFFFF, any character beyond the
        // Basic Multilingual Plane fails through its surrogate halves.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) &&
                (codePoint <= 0x10FFFF));
    }

    final int maxLen = 50;//最大输入字数  最多输入50个字符  汉字2个字符
    /**
     * First weighs the existing text outside the replaced range (dstart..dend), then the incoming
     * text, and stops as soon as the total passes maxLen.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;
            // Weights: a char below 128 counts 1, any other char counts 2; the loop stops as soon
            // as the total passes maxLen.
            while (count <= maxLen && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                // dindex is already incremented, so the char at dindex-1 lies inside
                // dstart..dend-1 exactly when dindex > dstart and dindex <= dend.
                if (dindex > dstart && dindex <= dend) {
                    continue;
                } else if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > maxLen) {
                Toast.makeText(UploadAndSharedActivity.this,
                        R.string.sharedTitleLimit, Toast.LENGTH_SHORT).show();//提示
                // Existing text alone is over the limit; the returned value is dest up to, but not
                // including, the char that crossed it.
                return dest.subSequence(0, dindex - 1);
            }
            int sindex = 0;
            // Adds incoming chars at the same weights; when the total passes maxLen, sindex points
            // just past the char that crossed it.
            while (count <= maxLen && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }
            if (count > maxLen) {
                Toast.makeText(UploadAndSharedActivity.this,
                        R.string.sharedTitleLimit, Toast.LENGTH_SHORT).show();//提示
                // Drops the crossing char. Example: 48 ASCII chars typed, then "中文" pasted: 中
                // brings the total to 50 and 文 to 52, so sindex falls from 2 to 1 and only 中 is
                // inserted.
                sindex--;
            }
            // When everything fits, sindex equals source.length() and the whole input is accepted.
            return source.subSequence(0, sindex);
        }
    };


    /**
     * Builds a new bottom-anchored, full-width dialog on each call, keeps it in cancelDialog, and
     * routes its two buttons back to onClick; a touch outside does not dismiss it.
     */
    public void createCancelProgress() {
        cancelDialog = new Dialog(this, R.style.droneSetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout_cancel_upload, null);
        Button btn_cancelUpload = (Button) view.findViewById(R.id.btn_dialog_cancelUpload);
        btn_cancelUpload.setOnClickListener(this);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
        btn_cancel.setOnClickListener(this);
        Window window = cancelDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        int padding = getResources().getDimensionPixelOffset(R.dimen.pad_drone_dialog_set);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setContentView(view);
        cancelDialog.show();

    }


    @Override
    public void initViews() {
        // Horizontal platform list; the adapter keeps the selected index that shareUrl and
        // getShareIndex read.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapterSharedRecycler = new AdapterSharedRecycler(this, onItemClick);
        recyclerView.setAdapter(adapterSharedRecycler);
        // Giving focus to the preview keeps the EditText from starting focused.
        ivShared.setFocusable(true);
        ivShared.setFocusableInTouchMode(true);
        ivShared.requestFocus();
        tv_headRight.setText(getString(R.string.LabelComplete));
        imgPath = getIntent().getStringExtra(IMGPATH);
        // SHAREDTAG 1 hides the Done action; 2 shows it and, for a path ending in .mp4, posts
        // FiterVideoEvent type 2 with the path; other values keep the layout's visibility.
        if (getIntent().getExtras().getInt(SHAREDTAG, 0) == 1) {
            tv_headRight.setVisibility(View.GONE);
        } else if (getIntent().getExtras().getInt(SHAREDTAG, 0) == 2) {
            if (imgPath.endsWith(".mp4")) {
                EventBus.getDefault().post(new FiterVideoEvent((byte) 2, imgPath));
            }
            tv_headRight.setVisibility(View.VISIBLE);
        }
        if (hadUploadSuccess) {
            tv_headRight.setVisibility(View.VISIBLE);
        }
        // The video test lowercases the path, so .MP4 counts too; mCurrentMediaType is set before
        // showDirectShareButton because that method reads it for its label.
        if (imgPath.toLowerCase().endsWith(".mp4")) {
            mCurrentMediaType = GduConfig.Type_MEDIA;
            showDirectShareButton(false);
            File videoFile = new File(imgPath);
            // If the path is not a regular file, neither the preview nor coverPath is set.
            if (videoFile.isFile()) {
                // The cover is looked up by the thumbnail name RonStringUtils derives from the
                // video's file name; without it the video file itself serves as preview and cover.
                File videoCover = new File(RonStringUtils.createVideoThumbnailName(videoFile.getName()));
                if (videoCover.exists()) {
                    coverPath = videoCover.getPath();
                    ImageLoader.getInstance().displayImage("file://" + videoCover.getPath(), ivShared, GduApplication.getSingleApp().getImageOption());

                } else {
                    coverPath = videoFile.getPath();
                    ImageLoader.getInstance().displayImage("file://" + videoFile.getPath(), ivShared, GduApplication.getSingleApp().getImageOption());

                }
            }

            coverPlay.setVisibility(View.VISIBLE);
        } else {
            mCurrentMediaType = GduConfig.Type_IMAGE;
            showDirectShareButton(true);
            YhLog.LogE("imgPath=" + imgPath);
            ImageLoader.getInstance().displayImage("file://" + imgPath, ivShared, GduApplication.getSingleApp().getImageOption());
        }
        share2PlatformHelper = new Share2PlatformHelper(this);
        // The presenter gets this activity as its view and reads title, media type, platform index
        // and paths through the getters below.
        uploadAndSharedPresenter = new UploadAndSharedPresenter(this, this);
        if (getIntent().getBooleanExtra(NEEDSHOWHADSAVE, true)) {//是否需要显示已保存
            hadSave.setVisibility(View.VISIBLE);
        } else {
            hadSave.setVisibility(View.INVISIBLE);
        }
        setTitle(getString(R.string.Label_share));
    }

    @Override
    public void initLisenter() {
        iv_cancel.setOnClickListener(this);
        tv_headRight.setOnClickListener(this);
    }

    @Override
    public void uploadProgress(double progress) {
        // Holds the bar at its highest value so far when a lower progress value arrives;
        // uploadComplete resets preProgress to 0 for the next upload.
        if (progress < preProgress) {
            progress = preProgress;
        } else {
            preProgress = progress;
        }
        // Truncated to a whole percent, e.g. 0.456 gives 45.
        int num = (int) (progress * 100);
        String progressStr = getString(R.string.ProgressUpload, num);
        progressBar_upload.setProgress(num);
        tv_progress.setText(progressStr);
        RonLog.LogE("上传的进度：" + progressStr);
    }

    @Override
    public void beginUpload() {
        frameLayout_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void uploadComplete(int resultCode, String mp4Path, int topicId) {
        // ViewHadDestory comes from BaseActivity; once it is set, results are ignored without
        // touching any view.
        if (ViewHadDestory) {
            return;
        }
        if (resultCode == 0) {
            // Example: topicId 42 gives BASEURL + "/view/1/42"; this link and key stay set for
            // later shares through shareUrl.
            topicHtml5URL = WebUrlConfig.BASEURL
                    + "/view/1/" + topicId;//分享的网页地址
            RonLog.LogE("上传成功开始分享:" + topicHtml5URL);
            String mediaPath = mp4Path;
            // For a video, the key points at the .jpg of the same name.
            if (mediaPath.toLowerCase().endsWith(".mp4")) {
                mediaPath = mp4Path.replace(".mp4", ".jpg");
            }
            String title = editText.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.DefualtShared);
            }
            key = mediaPath;
            shareUrl(title);
            uploadSuccess();
        } else if (resultCode != 16) {
            visitHttpResult(resultCode);
        }
        // Runs for every result that reaches here: hides the progress panel and resets both the
        // bar and the clamp.
        frameLayout_progress.setVisibility(View.GONE);
        progressBar_upload.setProgress(0);
        preProgress = 0;
    }

    /**
     * 上传成功之后
     */
    private void uploadSuccess() {
        // The flag turns later share clicks into shares of the stored link, and disabling the
        // EditText keeps the title fixed.
        hadUploadSuccess = true;
        tv_headRight.setVisibility(View.VISIBLE);
        hadSave.setText(getString(R.string.HadUploadSuccess));
        editText.setEnabled(false);
        btn_shared.setText(getString(R.string.SharedAgain));
        //增加分享成功次数的统计；
        GduApplication.getSingleApp().getUserInfoUtils().addNum2Product(1);
    }

    @Override
    public void onHeadBack(View view) {
        super.onHeadBack(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel_upload_progress:
                //点击取消，弹出对话框
                createCancelProgress();
                break;
            // Positive button of the mobile-data dialog from netJudge: allows phone data app-wide,
            // then goes straight to uploadOrShare.
            case R.id.dialog_btn_sure:
                GduApplication.getSingleApp().setCanUsePhoneNet(true);
                dialogUtils.cancelDailog();
                uploadOrShare();
                break;
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
            case R.id.tv_select://右上角的完成
              // After an upload, MainActivity opens with extra "shardeID" 3; before one, the path
              // is first saved under "editPic". Both branches post FiterVideoEvent type 1 with
              // imgPath.
              if (hadUploadSuccess) {
                  Intent intent = new Intent(this, MainActivity.class);
                  intent.putExtra("shardeID", 3);
                  startActivity(intent);
              } else {
                  SPUtils.put(this, "editPic", imgPath);
                  startActivity(new Intent(this, MainActivity.class));
              }
              EventBus.getDefault().post(new FiterVideoEvent((byte) 1, imgPath));
                break;
            case R.id.btn_upload_shared://点击分享
                // The two share buttons differ only in isDirectShare, which uploadOrShare reads.
                isDirectShare = false;
                clickJudge();
                break;
            case R.id.btn_dialog_cancelUpload:
                //点击取消上传
                uploadAndSharedPresenter.cancelUpload();
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.cancel();
                }
                break;
            case R.id.btn_dialog_cancel:
                //关闭取消上传对话框
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.cancel();
                }
                break;
            case R.id.direct_share_textview:
                isDirectShare = true;
                clickJudge();
                break;
        }
    }

    private void clickJudge() {
        // A second share click within CLICK_DELAY_TIME (4000 ms) of the first gets only a toast;
        // the flag is set before clickDelay schedules its reset.
        if (isClick) {
            toastShareResult(R.string.HintClickQuick);
        } else {
            isClick = true;
            clickDelay();
            //网络判断
            netJudge();
        }
    }

    private void netJudge() {
        // Without phone-data permission a two-button dialog is shown with this activity as
        // listener, and the share waits for dialog_btn_sure.
        if (!GduApplication.getSingleApp().isCanUsePhoneNet()) {
            dialogUtils.createDialogWith2Btn(getString(R.string.TitlePhoneNet),
                    getString(R.string.PhoneNetContent), getString(R.string.Label_cancel),
                    getString(R.string.Label_Sure), UploadAndSharedActivity.this);
        } else {
            loginJudge();
        }
    }

    private void loginJudge() {
        uploadOrShare();
    }

    private void uploadOrShare() {
        String title = editText.getText().toString().trim();
        // An empty title falls back to the default string before it is validated.
        if (TextUtils.isEmpty(title)) {
            title = GduApplication.getSingleApp().getString(R.string.DefualtShared);
        }
        // This limit counts chars, not the filter's weights: 2 to 50 chars pass.
        if (title.length() > 50 || title.length() < 2) {
            Toast.makeText(this, R.string.sharedTitleLimit, Toast.LENGTH_SHORT).show();//提示
            return;
        }
        if (ToolManager.checkMessageContainIllegal(title)) {
            Toast.makeText(this, R.string.NickNameCationIllegal, Toast.LENGTH_SHORT).show();
            return;
        }
        // Direct share skips the upload; after a successful upload only the stored link is shared;
        // otherwise the media is uploaded with the title, and uploadComplete then shares it.
        if (isDirectShare) {
            uploadAndSharedPresenter.startShare();
        } else if (hadUploadSuccess) {//已经上传过，此次只做分享
            shareUrl(title);
        } else {//第一次分享，需要先上传
            uploadAndSharedPresenter.upLoadMedia(imgPath, title);
        }
    }

    public void shareUrl(String title) {
        // Uses key and topicHtml5URL, which only a successful uploadComplete sets; callers in this
        // class reach it only after that.
        int platformIndex = adapterSharedRecycler.currestSelectIndex;
        share2PlatformHelper.shared2PlatForm(platformIndex,
                RonStringUtils.append2URl(key), title, paListener, topicHtml5URL);
    }

    @Override
    public String getShareTitle() {
        return editText.getText().toString().trim();
    }

    @Override
    public int getMediaType() {
        return mCurrentMediaType;
    }

    @Override
    public int getShareIndex() {
        return adapterSharedRecycler.currestSelectIndex;
    }

    @Override
    public String getMediaPath() {
        return imgPath;
    }

    @Override
    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public void showWaitDialog(int optionTag) {
        // optionTag becomes the message code, so 1 opens and 2 closes the wait dialog; nothing
        // happens once onDestroy has cleared the handler.
        if (mDelayHandler == null) {
            return;
        }
        mDelayHandler.obtainMessage(optionTag).sendToTarget();
    }

    @Override
    public void toastShareResult(int msgRes) {
        if (mDelayHandler == null) {
            return;
        }
        // The resource id travels boxed in obj and is shown through handler code 3.
        mDelayHandler.obtainMessage(3, msgRes).sendToTarget();
    }

    @Override
    public void showDirectShareButton(boolean isShow) {
        // The label depends on mCurrentMediaType, so that must be set first; hiding uses
        // INVISIBLE, which keeps the button's space.
        if (mCurrentMediaType == GduConfig.Type_MEDIA) {
            mDirectShareTextView.setText(getString(R.string.DirectShareVideo));
        } else {
            mDirectShareTextView.setText(getString(R.string.DirectShareImg));
        }
        if (isShow) {
            mDirectShareTextView.setVisibility(View.VISIBLE);
        } else {
            mDirectShareTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler makes showWaitDialog and toastShareResult do nothing from then on.
        if (mDelayHandler != null) {
            mDelayHandler = null;
        }
    }

    private void clickDelay() {
        // If the handler was cleared, a plain Handler is created to carry the reset.
        if (mDelayHandler == null) {
            mDelayHandler = new Handler();
        }
        // After CLICK_DELAY_TIME ms the guard is lifted and share clicks are accepted again.
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClick = false;
            }
        }, CLICK_DELAY_TIME);
    }
}
