/*
 * Shows and edits app settings: cache size, measurement unit, login state, server environment,
 * 180° screen rotation, the user manual PDF, the update notice and the drone log entry. findViews
 * must run before initViews, because initViews reads the fields it binds. initViews fills the
 * labels from preferences and SettingDao, starts a MyTask to measure cache size, and asks
 * VersionUpdatePresenter for the remote version, which comes back through onChangeResult and sets
 * the red update dot. onClick sends taps to dialogs, screens or the manual flow by view id. The
 * manual is opened from its cached file by opemPdf, or downloaded by downLoadImg, whose finish
 * callback opens it.
 */
package com.evralix.mvp_view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.GlobalVariableTest;
import com.evralix.beans.VersionDataBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.HttpCacheDao;
import com.evralix.dao.SettingDao;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_presenter.VersionUpdatePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.DownLoaderApkHelper;
import com.evralix.mvp_view.iview.IVersionUpdateView;
import com.evralix.mvp_view.personal.DownGDULogsActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.AnimationUtils;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.dialog.RonDialogUtil;
import com.evralix.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class AppSetActivity extends BaseActivity implements IVersionUpdateView {
    /**
     * Request code for starting this screen for a result; the logout path in onClick answers with
     * result -1, which is Activity.RESULT_OK.
     */
    public static final int Request_AppSet = 0x11; //申请码
    private ImageView mIv_Quit, mIv_UpdataPoint;
    private RelativeLayout mRl_UpdataApp;
    private TextView title, appVersion, loginOut, mTv_CurEnvironment;
    private TextView tvCacheSize;
    private LinearLayout ll_appset_user;

    private SettingDao settingDao;
    private TextView tv_unit;
    private TextView tv_download;
    private ImageView iv_progress;
    private DownloadRequest downloadRequest;
    /**
     * Static, so one download queue is shared by every instance of this activity; downLoadImg
     * creates it on first use and it outlives activity recreation.
     */
    private static DownloadQueue downloadQueue;
    /**
     * Manual URL chosen by country in initViews; with each '/' replaced by '_' it also serves as
     * the cache file name.
     */
    private String imgURL;
    private AnimationUtils animationUtils;
    /**
     * Set true in initViews when the cached manual file is already on disk.
     */
    private boolean isExist;
    private DownLoaderApkHelper downLoaderApkHelper;

    private VersionUpdatePresenter versionUpdatePresenter;
    /**
     * Remote update data filled by onChangeResult; RemoteVersions and RemoteVersionsCode are first
     * seeded from preferences so the dot still works offline.
     */
    private String RemoteVersions, RemoteVersion_Download_url, RemoteVersionName, RemoteVersionLog;
    private int RemoteVersionsCode;
    private boolean isNewVersion;
    private SPUtils spUtils;
    private DialogUtils dialogUtils;
    /**
     * Mirrors the SPUtils.TestServerMode preference; loaded in initViews and flipped by the
     * environment label.
     */
    boolean isTest = false;
    private RonDialogUtil dialogUtil;
    private RelativeLayout mRl_Environment;
    private View rl_gduLog_layout;
    private TextView tv_screenOrientation;
    /**是否翻转180°，默认否*/
    private boolean screenOrientationIsOpen;

    /**
     * Binds views and sets the two toggle listeners; the toggles only work after initViews has
     * loaded their starting state.
     */
    @Override
    public void findViews() {
        rl_gduLog_layout = findViewById(R.id.rl_gduLog_layout);//Gdu日志下载
        mIv_Quit = (ImageView) findViewById(R.id.iv_back);
        title = (TextView) findViewById(R.id.tv_layout_head_title);
        appVersion = (TextView) findViewById(R.id.tv_appset_appVersion);
        loginOut = (TextView) findViewById(R.id.tv_loginOut);
        tvCacheSize = (TextView) findViewById(R.id.tv_cacheSize);
        ll_appset_user = (LinearLayout) findViewById(R.id.ll_appset_user);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_download = (TextView) findViewById(R.id.tv_download);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        mRl_UpdataApp = (RelativeLayout) findViewById(R.id.ll_updata_app_layout);
        mIv_UpdataPoint = (ImageView) findViewById(R.id.iv_updataApp_point);
        mRl_Environment = (RelativeLayout) findViewById(R.id.rl_environment_layout);
        mTv_CurEnvironment = (TextView) findViewById(R.id.tv_cur_environment);
        mTv_CurEnvironment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, persists it and switches the app environment at once,
                // so the change applies without a restart.
                isTest = !isTest;
                mTv_CurEnvironment.setText(isTest ? "测试服务器环境" : "正式服务器环境");
                SPUtils.put(AppSetActivity.this, SPUtils.TestServerMode, isTest);

                ToolManager.SwitchAppEnvironment(isTest);
            }
        });
        tv_screenOrientation = (TextView)findViewById(R.id.tv_screenRotate_onOff);//屏幕翻转
        tv_screenOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored in preferences and also copied to
                // GlobalVariableTest.isRotate180, so other code can read it without going to
                // preferences.
                screenOrientationIsOpen = !screenOrientationIsOpen;
                SPUtils.put(AppSetActivity.this, SPUtils.ScreenOrientationIsOpen,screenOrientationIsOpen);
                GlobalVariableTest.isRotate180 = screenOrientationIsOpen;
                tv_screenOrientation.setText(screenOrientationIsOpen ? R.string.Label_Yes : R.string.Label_No);
            }
        });
    }

    /**
     * Needs findViews to have run first; it fills labels and starts the two asynchronous jobs,
     * cache sizing and the version check.
     */
    @Override
    public void initViews() {
        if (dialogUtils == null)
            dialogUtils = new DialogUtils(this);
        if (spUtils == null)
            spUtils = new SPUtils();
        settingDao = SettingDao.getSingle();
        // Runs in the background; the size label is updated later in MyTask.onPostExecute.
        getCache();
//是否显示Gdu日志下载
        rl_gduLog_layout.setVisibility(View.GONE);
        // Country codes 1 or 3 pick WebUrlConfig.DOC_ZH; any other code picks DOC_EN.
        if (CountryUtils.currentCountry() == 1 || CountryUtils.currentCountry() == 3) {
            imgURL = WebUrlConfig.DOC_ZH;
        } else {
            imgURL = WebUrlConfig.DOC_EN;
        }
        // Stored encoding: 2 is metric and 1 is inch; the default 0 leaves tv_unit with its layout
        // text.
        int unitValue = settingDao.getIntValue(settingDao.Label_Unit, 0);
        if (unitValue == 2) { //2表示公制
            tv_unit.setText(getString(R.string.Unit_metric));
        } else if (unitValue == 1) {
            tv_unit.setText(getString(R.string.Unit_Inch));
        }
        title.setText(getString(R.string.Label_set));
        appVersion.setText("V" + GduConfig.getPackageInfo(this).versionName);
        // The logout entry is shown only when a non-empty token exists; INVISIBLE keeps its space
        // in the layout.
        if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken())) {
            loginOut.setVisibility(View.INVISIBLE);
        } else {
            loginOut.setVisibility(View.VISIBLE);
        }
        // Cache path of the manual, e.g. imgURL "doc/a.pdf" becomes file "doc_a.pdf" under
        // BaseDirectory/CacheFileName; onClick and downLoadImg build the same path.
        File downloadImg = new File(GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName + "/" + imgURL.replaceAll("/", "_"));
        if (downloadImg.exists()) {
            tv_download.setVisibility(View.GONE);
            isExist = true;
        }
        animationUtils = new AnimationUtils();
        // Must come after spUtils is created, since initAppVersion reads cached version data
        // through it.
        initAppVersion();
        mRl_Environment.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.GONE);
        isTest = SPUtils.getCustomBoolean(this, SPUtils.TestServerMode, false);
        mTv_CurEnvironment.setText(isTest ? "测试服务器环境" : "正式服务器环境");
        //从SP中获取
        screenOrientationIsOpen = SPUtils.getBoolean(this,SPUtils.ScreenOrientationIsOpen);
        tv_screenOrientation.setText(screenOrientationIsOpen ? R.string.Label_Yes : R.string.Label_No);

        //是否显示Gdu日志下载：固件版本大于5的无人机
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariableTest.DroneFirmwareVersion > 5){
            rl_gduLog_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new MyTask on each call, because an AsyncTask instance can be executed only once;
     * parameter 1 means measure rather than clear.
     */
    private void getCache() {
        new MyTask().execute(1);
    }

    /**
     * With a network the presenter fetches version data and reports through onChangeResult;
     * offline, the dot is computed from the version code cached in preferences.
     */
    private void initAppVersion() {
        RemoteVersions = spUtils.getString(this, "sf_Version");
        RemoteVersionsCode = spUtils.getInt(this, "sf_VersionCode");
        if (NetWorkUtils.checkNetwork(this)) {
            versionUpdatePresenter = new VersionUpdatePresenter(this);
            versionUpdatePresenter.versionUpdate();
        } else {
            versionUpdateActivity();
        }
    }

    @Override
    public void initLisenter() {
        mIv_Quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Routes taps by view id; ids not listed here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_updata_app_layout:
                if (NetWorkUtils.checkNetwork(this)) {
                    // The helper is built once from the current download URL and name;
                    // onChangeResult sets it back to null so the next tap uses fresh remote data.
                    if (downLoaderApkHelper == null)
                        downLoaderApkHelper = new DownLoaderApkHelper(this, RemoteVersion_Download_url, RemoteVersionName);
                    // While UavStaticVar.isDownloading is set, a toast replaces the dialog, so a
                    // second APK download cannot be started.
                    if (!UavStaticVar.isDownloading) {
                        initVersionsDialog();
                    } else
                        dialogUtils.Toast(getString(R.string.toast_apk_down));
                } else {
                    dialogUtils.Toast(getString(R.string.no_conn));
                }
                break;
            case R.id.ll_appset_newbleGuide:
                startActivity(new Intent(this, GuideActivity.class));
                break;
            case R.id.ll_appset_user:
                // Opens the cached manual; if it is missing, opemPdf starts the download.
                opemPdf(GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName + "/" + imgURL.replaceAll("/", "_"));
                break;
            case R.id.ll_appset_clearCache:
                dialogUtils.createDialogWith2Btn(getString(R.string.ClearCache), getString(R.string.ClearAllCache), null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                break;
                            case R.id.dialog_btn_sure:
                                dialogUtils.cancelDailog();
                                // Type 0 makes MyTask clear caches in the background and then
                                // reset the size label.
                                new MyTask().execute(0);
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_loginOut:
                dialogUtils.createDialogWith2Btn(getString(R.string.Label_LoginOut), getString(R.string.LoginOutHint), null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                break;
                            case R.id.dialog_btn_sure:
                                dialogUtils.cancelDailog();
                                // Logout clears the token and the stored email, then returns
                                // RESULT_OK (-1) to the caller before exit().
                                GduApplication.getSingleApp().setToken("");
                                TokenDao tokenDao = new TokenDao();
                                tokenDao.saveEmail("");
                                setResult(-1);
                                exit();
                                break;
                        }
                    }
                });
                break;
            case R.id.ll_appset_Unit:
                dialogUtils.createListDialog(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int unitValue;
                        // List position 0 saves 2 (metric) and any other position saves 1 (inch),
                        // the same encoding initViews reads.
                        if (position == 0) {
                            unitValue = 2;
                            tv_unit.setText(getString(R.string.Unit_metric));
                        } else {
                            unitValue = 1;
                            tv_unit.setText(getString(R.string.Unit_Inch));
                        }
                        settingDao.saveIntValue(settingDao.Label_Unit, unitValue);
                        dialogUtils.cancelDailog();
                    }
                }, new String[]{getString(R.string.Unit_metric), getString(R.string.Unit_Inch)});
                break;
            case R.id.tv_download:
                downloadmanual();
                break;
            case R.id.rl_gduLog_layout://下载（导出）GDU的日志
                // Logs can only be fetched from a connected drone, so a toast is shown and the
                // switch is left.
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess){
                    Toast.makeText(this,R.string.Label_NoConnDrone,Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(this,DownGDULogsActivity.class));
                break;
        }
    }

    //新版本更新提示框
    private void initVersionsDialog() {
        // Only the positive button does anything: it asks the helper to update the APK;
        // setOnlyButton keeps the dialog to one button.
        GeneralDialog dialog = new GeneralDialog(this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                downLoaderApkHelper.updateApk();
            }

            @Override
            public void negativeOnClick() {
            }
        };
        dialog.setTitleText(getString(R.string.Label_FondNewVersion) + RemoteVersions);
        dialog.setOnlyButton();
        // The body is the remote change log followed by the prompt to visit the app store.
        dialog.setContentText(RemoteVersionLog + "\n" + getString(R.string.Label_Go2AppStore));
        dialog.show();
    }

    /**
     * Downloads the manual into the cache folder under the same '_' file name that opemPdf and
     * initViews check.
     */
    private void downLoadImg() {
        final String filename = imgURL.replaceAll("/", "_");//把路径中的/替换为_作为文件名
        downloadRequest = NoHttp.createDownloadRequest(RonStringUtils.append2URl(imgURL), GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName, filename, false, true);
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        // Request id 0; the callbacks below restore the clickable state that downloadmanual turned
        // off before the request ran.
        downloadQueue.add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // On failure the arrow icon, the "Download" label and both clickable entries are
                // restored and the spinner animation stops.
                dialogUtils.Toast(getString(R.string.Label_DownErr));
                iv_progress.setImageResource(R.drawable.img_my_right_arrow);
                tv_download.setText(getString(R.string.Download));
                tv_download.setClickable(true);
                ll_appset_user.setClickable(true);
                animationUtils.cancleDownLoadAnimation();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                tv_download.setVisibility(View.VISIBLE);
                tv_download.setText(String.valueOf(0));
                iv_progress.setImageResource(R.drawable.loading);
                animationUtils.startDownLoadAnimation(AppSetActivity.this, iv_progress);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                tv_download.setText(String.valueOf(progress) + "%");
            }

            // On success the cache size is measured again, since the new file adds to it, and the
            // file is opened at once.
            @Override
            public void onFinish(int what, String filePath) {
                tv_download.setVisibility(View.GONE);
                iv_progress.setImageResource(R.drawable.img_my_right_arrow);
                getCache();
                animationUtils.cancleDownLoadAnimation();
                opemPdf(filePath);
                tv_download.setClickable(true);
                ll_appset_user.setClickable(true);
            }

            @Override
            public void onCancel(int what) {
                tv_download.setClickable(true);
            }
        });
    }

    //打开pdf文件
    private void opemPdf(String allPath) {
        // Either views an existing file or starts the download, whose finish callback calls this
        // method again with the saved path.
        File file = new File(allPath);
        if (file.exists()) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "com.evralix.phonedrone.FileProvider", file);
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // Also grants read and write access to each package that resolves the intent, so the
            // chosen viewer can open the content URI.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            target.setDataAndType(uri, "application/pdf");
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                if (dialogUtil == null)
                    dialogUtil = new RonDialogUtil();
                dialogUtil.createDialogWithSingleBtn2(this, R.string.Label_hint, R.string.Label_NoPDFApp, R.string.Label_Sure);
            }
        } else{
            downloadmanual();
        }
    }

    /**
     * Both entries stay unclickable until a listener callback turns them back on, which blocks
     * parallel downloads from repeated taps.
     */
    public void downloadmanual(){
        if(NetWorkUtils.isNetworkConnected(this)){
            downLoadImg();
            tv_download.setClickable(false);
            ll_appset_user.setClickable(false);
        }else{
            dialogUtils.Toast(getString(R.string.no_conn));
        }
    }

    //清除缓存
    private void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();//清除app方面的缓存
        ImageLoader.getInstance().clearDiskCache();//清除app方面的缓存
        HttpCacheDao httpCache = new HttpCacheDao();
        httpCache.clearHttpCache();//清除NoHttp库生成的缓存

        String videoCacheURL = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/" + GduConfig.CacheFileName;
        String imgCacheURL = GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName;
        FileUtil.deleteFile(videoCacheURL);//删除本地存放的媒体数据记录
        FileUtil.deleteFile(imgCacheURL);//删除本地存放的媒体数据记录
    }

    /**
     * Request code 0 carries version data; an empty list is ignored and only the first entry is
     * used; other codes go to visitHttpResult.
     */
    @Override
    public void onChangeResult(int requestCode, List<VersionDataBean> versionDataBeanList) {
        if (requestCode == 0) {
            if (versionDataBeanList.size() == 0)
                return;
            VersionDataBean appBean = versionDataBeanList.get(0);
            RemoteVersions = appBean.version;
            // Integer.parseInt throws NumberFormatException if version_code is not a decimal
            // integer.
            RemoteVersionsCode = Integer.parseInt(appBean.version_code);
            RemoteVersion_Download_url = appBean.download_url;
            RemoteVersionName = appBean.file_name;
            RemoteVersionLog = appBean.version_log;
            // Drops the old helper so the next update tap builds one with the new URL and file
            // name.
            downLoaderApkHelper = null;
            // Persisted so initAppVersion can show the dot on a later offline visit.
            spUtils.put(this, "sf_Version", RemoteVersions);
            spUtils.put(this, "sf_VersionCode", RemoteVersionsCode);
            versionUpdateActivity();
        } else {
            visitHttpResult(requestCode);
        }
    }

    /**
     * Compares the remote and installed version codes, e.g. remote 12 with installed 10 shows the
     * dot, while remote 0 or 10 hides it.
     */
    private void versionUpdateActivity() {
        int appVersionCode = ToolManager.getVersionCode(this);//当前app版本号
        if (RemoteVersionsCode > appVersionCode)
            isNewVersion = true;
        else if (RemoteVersionsCode == 0 || RemoteVersionsCode <= appVersionCode) {
            isNewVersion = false;
        }
        mIv_UpdataPoint.setVisibility(isNewVersion ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreChange() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_appset;
    }

    /**
     * The parameter picks the job: 0 clears caches, anything else sums cache sizes; type is kept
     * so onPostExecute knows which label to set.
     */
    private class MyTask extends AsyncTask<Integer, Integer, Integer> {
        double result = 0;
        int type = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer[] objects) {
            type = objects[0];
            if (objects[0] == 0) {
                clearCache();
            } else {
                String videoCacheURL = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/" + GduConfig.CacheFileName;
                String imgCacheURL = GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName;
                String upgradePackagePath = GduConfig.BaseDirectory + "/" + GduConfig.UpgradePackage;
                // Adds up the media cache, the image cache and the upgrade package folder, all
                // measured the same way.
                double videoSize = FileUtil.getFileOrFilesSize(videoCacheURL, 3);
                double imgSize = FileUtil.getFileOrFilesSize(imgCacheURL, 3);
                double upgradeSize = FileUtil.getFileOrFilesSize(upgradePackagePath, 3);
                result = videoSize + imgSize + upgradeSize;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (type != 0) {
                // The pattern "0.0" keeps one decimal, e.g. 12.34 becomes "12.3" and shows as
                // "12.3M".
                DecimalFormat df = new DecimalFormat("0.0");
                String fileSizeString = df.format(result);
                tvCacheSize.setText(fileSizeString + "M");
            } else {
                // After clearing, the size reads 0.0M and the download label is shown again,
                // because the cached manual was deleted.
                tvCacheSize.setText("0.0M");
                tv_download.setText(getString(R.string.Download));
                tv_download.setVisibility(View.VISIBLE);
            }
        }
    }

}
