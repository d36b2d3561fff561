/*
 * Shows a paged list of one user's posted topics or collected topics, and lets the viewer like or
 * collect items from that list. onCreate runs findViews, initViews, initLisenter and
 * setWindowParams in that order, and initViews posts the first fetch 300 ms later. Requests go
 * through MyContentPresenter, which answers through the IMyContentView callbacks hadTopics,
 * actionTopicResult and hadGetUserInfo. Those callbacks share currentPage, uid and the adapter's
 * currentType, headIndex and data list with the click and load-more handlers. The
 * activityHadDestroy flag stops callbacks that arrive after onDestroy from touching the list.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.beans.TopicBean;
import com.evralix.beans.UserInfoBean;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_presenter.MyContentPresenter;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IMyContentView;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.IRecycleView.IRecyclerView;
import com.evralix.views.IRecycleView.OnLoadMoreListener;
import com.evralix.views.IRecycleView.widget.footer.LoadMoreFooterView;
import com.evralix.views.IRecycleView.widget.header.ClassicRefreshHeaderView;

import java.util.List;

/**
 * 展示个人界面和他人界面的文章与收藏列表
 * <p>
 * 注意传入的uid的含义：传入0时表示查看自己的界面
 */
public class MyContentActivity extends AppCompatActivity implements OnLoadMoreListener, IMyContentView, View.OnClickListener {

    /**
     * Intent extra keys; initViews reads UID, HEADURL, USERNAME and PRODUCTORCOLLECT.
     */
    public static final String UID = "UID";
    public static final String HEADURL = "headurl";
    public static final String USERNAME = "USERNAME";

    public static final String PRODUCTNUM = "PRODUCTNUM";
    public static final String COLLECTNUM = "COLLECTNUM";
    public static final String TOPICID = "topicId";
    public static final String PRODUCTORCOLLECT = "PRODUCTORCOLLECT";
    private Toolbar toolbar;
    private IRecyclerView recyclerView;

    /**
     * 1-based page of the current list; while it is 1, hadTopics replaces the list instead of
     * appending to it.
     */
    private int currentPage = 1;
    private ClassicRefreshHeaderView classicRefreshHeaderView;
    private LoadMoreFooterView loadMoreFooterView;
    private com.evralix.mvp_view.helper.AdapterProductRecycler adapterProductRecycler;

    private TokenDao tokenDao;
    private int uid;
    private Handler handler = new Handler();
    private ImageView iv_back;
    private LinearLayout ll_head;

    private TextView tv_layout_head_title;
    private MyContentPresenter myContentPresenter;


    public void findViews() {
        recyclerView = (IRecyclerView) findViewById(R.id.recyclerView_myContent);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_layout_head_title = (TextView) findViewById(R.id.tv_layout_head_title);
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
    }

    /**
     * Set in onDestroy; hadTopics and actionTopicResult return early once it is true.
     */
    private boolean activityHadDestroy;

    public void initViews() {
        activityHadDestroy = false;//初始化
        // A missing extra also gives 0, which the branch below turns into the signed-in user's
        // uid.
        uid = getIntent().getIntExtra(UID, 0);
        String headurl = getIntent().getStringExtra(HEADURL);
        String name = getIntent().getStringExtra(USERNAME);
        // When the "config" extra is 1, the title bar is hidden and the adapter header is filled
        // with the passed head URL and name.
        int configChanged = getIntent().getIntExtra("config", 0);
        myContentPresenter = new MyContentPresenter(this);

        loadMoreFooterView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        classicRefreshHeaderView = (ClassicRefreshHeaderView) recyclerView.getRefreshHeaderView();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // A collectNum of -1 is what the check below treats as "counts not loaded yet".
        int collectNum = GduApplication.getSingleApp().getUserInfoUtils().getCollectNum();
        int productNum = GduApplication.getSingleApp().getUserInfoUtils().getMyProductNum();
        adapterProductRecycler = new com.evralix.mvp_view.helper.AdapterProductRecycler(this, this, onCheckedChangeListener, productNum, collectNum,
                linearLayoutManager);

        //隐藏标题栏并用传入的头像和用户名更新头部
        if (configChanged == 1) {
            ll_head.setVisibility(View.GONE);
            adapterProductRecycler.updateDate(headurl, name, "");
        }
        tokenDao = new TokenDao();

        //获取数据分为一下几种情况
        if (uid == 0) {//传入的值为0，说明是自己的界面，使用自己的uid
            this.uid = tokenDao.getUID();
        } else if (uid != tokenDao.getUID()) {//从他人的相关页面进入
            adapterProductRecycler.headIndex = 1;//需要加入一个头参数！！
        } else if (uid == tokenDao.getUID()) {//进入的为自己的指定发表的文章
            adapterProductRecycler.headIndex = 1;//需要加入一个头参数！！
        }
        // Counts are requested with the session token, and the result reaches hadGetUserInfo.
        if (uid != 0 && collectNum == -1) {
            //获取指定用户的发表个数和收藏个数的信息
            myContentPresenter.beginGetUserInfo(GduApplication.getSingleApp().getToken());
        }


        // 1 selects posted topics and 2 selects collected topics, which also picks the title
        // below; a missing extra gives 1.
        adapterProductRecycler.currentType = getIntent().getByteExtra(PRODUCTORCOLLECT, (byte) 1);
        recyclerView.setIAdapter(adapterProductRecycler);
        tv_layout_head_title.setText(getString(adapterProductRecycler.currentType == 1 ? R.string.my_toptics : R.string.my_colloctions));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Runs on the UI thread 300 ms after initViews; the loading dialog it opens is closed in
        // hadTopics.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                myContentPresenter.getTopics(currentPage, adapterProductRecycler.currentType, uid);
                DialogUtils.createLoadDialog(MyContentActivity.this);
            }
        }, 300);
    }


    public void initLisenter() {
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setLoadMoreEnabled(true);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before initViews and initLisenter, because both dereference the views
        // it looks up.
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        findViews();
        initViews();
        initLisenter();
        setWindowParams();
    }

    protected void setWindowParams() {
        //5.0 以上可以修改状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorLayoutHeadBackground));
        }
    }


    public int getContentView() {
        return R.layout.activity_my_content;
    }

    /**
     * Handed to the adapter; maps the checkbox and its new state to an action type: the like box
     * gives 1 when checked and 2 when unchecked, and any other box (collect) gives 3 or 4. The
     * button tag must be an Integer index into adapterProductRecycler.data. For example,
     * unchecking collect on row 2 sends type 4 for data.get(2).topicId.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            byte actionType = -1;
            if (buttonView.getId() == R.id.cb_itemTopic_like) {//选择的事喜欢！！
                actionType = (byte) (isChecked ? 1 : 2);
            } else {//否则，就是收藏
                actionType = (byte) (isChecked ? 3 : 4);
            }
            int position = (int) buttonView.getTag();

            //短时间内禁止重复点击
            buttonView.setClickable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonView.setClickable(true);
                }
            }, 300);

            // The outcome arrives in actionTopicResult together with the same topicId and action
            // type.
            myContentPresenter.acitonTopic(GduApplication.getSingleApp().getToken(),
                    adapterProductRecycler.data.get(position).topicId /**topicId**/, actionType/**是点赞，还是收藏的操作**/);

        }


    };

    @Override
    public void onClick(View v) {

        // With no token every click, including back, goes to visitHttpResult(100001), which sends
        // the user to login.
        String TOKEN = GduApplication.getSingleApp().getToken();
        if (TextUtils.isEmpty(TOKEN)) {
            visitHttpResult(100001);
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back://返回按钮点击
                finish();
                break;

            case R.id.ll_fragMy_product://我的文章点击
                // Switching lists resets the page to 1, so the first page returned replaces the
                // old list in hadTopics.
                if (adapterProductRecycler.currentType == 1) {//如果想起的就是显示该项，就不再更新！！！
                    return;
                }
                currentPage = 1;
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                adapterProductRecycler.currentType = 1;
                myContentPresenter.getTopics(currentPage, adapterProductRecycler.currentType, uid);
                DialogUtils.createLoadDialog(MyContentActivity.this);
                break;
            case R.id.ll_fragMy_collect://我的收藏点击
                if (adapterProductRecycler.currentType == 2) {//如果想起的就是显示该项，就不再更新！！！
                    return;
                }
                currentPage = 1;
                adapterProductRecycler.currentType = 2;
                myContentPresenter.getTopics(currentPage, adapterProductRecycler.currentType, uid);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                DialogUtils.createLoadDialog(MyContentActivity.this);
                break;
        }
    }

    /**
     * 访问结果
     *
     * @param errorCode
     */
    public void visitHttpResult(int errorCode) {
        // Only codes that map to a nonzero string resource do anything; any other code is ignored
        // here.
        int errorCodeStrRes = RonStringUtils.getErrorCodeStrRes(errorCode);
        if (errorCodeStrRes != 0) {
            // 100001 clears the stored token, opens login with the "LoginAnotherDevice" flag,
            // zeroes the page and closes this screen.
            if (errorCode == 100001) {
                GduApplication.getSingleApp().setToken("");
                Intent loginIntent = new Intent(this, LoginAndRegisterActivity.class);
                loginIntent.putExtra("LoginAnotherDevice", true);
                startActivity(loginIntent);
                currentPage = 0;
                finish();

            } else {
                DialogUtils dialogUtils = new DialogUtils(this);
                dialogUtils.Toast(getString(errorCodeStrRes));
            }
        }
    }

    @Override
    public void onLoadMore(View loadMoreView) {
        // THE_END is set by hadTopics when a page comes back empty, so no more pages are requested
        // after that.
        if (loadMoreFooterView.getStatus() == LoadMoreFooterView.Status.THE_END) {
            return;
        }

        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
        // The page is advanced before the request; hadTopics steps it back if the request fails.
        currentPage++;
        //这时获取网络中的产品
        myContentPresenter.getTopics(currentPage, adapterProductRecycler.currentType, uid);
    }

    @Override
    public void beginTopics() {

    }

    @Override
    public void hadTopics(int code,/**0代表成功**/ byte currentType, List<TopicBean> topicBeanList) {
        if (activityHadDestroy)
            return;
        DialogUtils.cancelLoadDialog();
        // Results for a list type no longer shown are dropped, for example a collections page that
        // arrives after the user has switched to posts.
        if (currentType == adapterProductRecycler.currentType) {
            if (code == 0) {
                if (currentPage == 1) {//只有在加载更多的时候，不需要清除数据
                    adapterProductRecycler.data.clear();
                }
                if (topicBeanList.size() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                    adapterProductRecycler.data.addAll(topicBeanList);
                    adapterProductRecycler.notifyDataSetChanged();
                } else {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                    adapterProductRecycler.notifyDataSetChanged();
                }
            } else {
                // Rolls back the increment from onLoadMore: if page 3 fails, currentPage goes back
                // to 2, and the next load-more asks for 3 again. Page 1 is never lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
                visitHttpResult(code);
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
            }
        }

    }


    @Override
    public void actionTopicResult(int code, int topicId, /**0代表成功**/ byte prepareTypeRes) {
        if (activityHadDestroy)
            return;
        // Called for every code, so a failed action shows its message or forces login before the
        // list is updated.
        visitHttpResult(code);
        RonLog.LogE("actionTopicResult:" + code + ",topicID:" + topicId);

        TopicBean topicBeanResult = null;
        int position = 0;
        // A linear search by topicId; position ends as the index in data, and the method returns
        // when no item matches.
        for (position = 0; position < adapterProductRecycler.data.size(); position++) {
            TopicBean topicBean = adapterProductRecycler.data.get(position);
            if (topicBean.topicId == topicId) {
                topicBeanResult = topicBean;
                break;
            }
        }
        if (topicBeanResult == null) {//不存在，那么就不用管
            return;
        }
        if (code == 0) {//如果ok，那么就更新信息
            switch (prepareTypeRes) {
                case 1:
                    topicBeanResult.is_liked = 1;
                    topicBeanResult.like_num++;
                    break;
                case 2:
                    topicBeanResult.is_liked = 0;
                    topicBeanResult.like_num--;
                    if (topicBeanResult.like_num < 0)
                        topicBeanResult.like_num = 0;
                    break;
                case 3:
                    topicBeanResult.is_collected = 1;
                    topicBeanResult.collect_num++;
                    // Collect actions also adjust the app-wide collect count and the adapter
                    // header count by one.
                    GduApplication.getSingleApp().getUserInfoUtils().addNum2Collect(1);
                    adapterProductRecycler.setProductNumAndCollectNum(-1, adapterProductRecycler.getCollectNum() + 1);

                    break;
                case 4:
                    topicBeanResult.is_collected = 0;
                    topicBeanResult.collect_num--;
                    GduApplication.getSingleApp().getUserInfoUtils().addNum2Collect(-1);
                    adapterProductRecycler.setProductNumAndCollectNum(-1, adapterProductRecycler.getCollectNum() - 1);
                    if (topicBeanResult.collect_num < 0)
                        topicBeanResult.collect_num = 0;
                    break;
                default:
                    break;
            }
            RonLog.LogE("更新的结果:" + position);
            // Outside the collections list, each row sits headIndex places after its data index,
            // and row 0 (the header) is refreshed when headIndex is 1. In the collections list the
            // data index is used as is.
            if (adapterProductRecycler.currentType != 2) {
                adapterProductRecycler.notifyItemChanged(position+adapterProductRecycler.headIndex);
                if (adapterProductRecycler.headIndex == 1) {
                    adapterProductRecycler.notifyItemChanged(0);
                }

                adapterProductRecycler.notifyContentByPosition(position+adapterProductRecycler.headIndex,topicBeanResult);
                if (adapterProductRecycler.headIndex == 1) {
                    adapterProductRecycler.notifyItemChanged(0);
                }
            } else {
                adapterProductRecycler.notifyItemChanged(position);
            }
        } else {
            // On failure the row is redrawn from the unchanged bean, so the checkbox returns to
            // its previous state.
            adapterProductRecycler.notifyItemChanged(adapterProductRecycler.currentType != 2 ? position + adapterProductRecycler.headIndex : position);
        }


    }

    @Override
    public void hadGetUserInfo(int code/**0为正确**/, UserInfoBean userInfoBean) {
        //获取我的文章和收藏发表数量的情况
        if (code == 0) {
            // The counts arrive as strings; parseInt throws NumberFormatException if one isn't a
            // plain integer.
            int productNum = Integer.parseInt(userInfoBean.productNum);
            int collectNum = Integer.parseInt(userInfoBean.collectNum);
            adapterProductRecycler.setProductNumAndCollectNum(productNum, collectNum);
            GduApplication.getSingleApp().getUserInfoUtils().setCollectNum(collectNum);
            GduApplication.getSingleApp().getUserInfoUtils().setMyProductNum(productNum);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK carries the deleted topic's id under "TOPICID", and the
        // adapter removes that item.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int topicId = data.getIntExtra("TOPICID", 0);
            RonLog.LogE("删除成功！！！" + topicId);
            adapterProductRecycler.deleteProductSuccess(topicId);
        }
    }


    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so any callback that arrives later sees it and returns.
        activityHadDestroy = true;//用于取消下面return
        super.onDestroy();
    }
}
