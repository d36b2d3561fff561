/*
 * Shows one topic passed in the intent as a serialized TopicBean, binds it into an included item
 * layout through Topic2UIHelper, and sends clicks and like/collect toggles to
 * TopicDetailPresenter. The presenter calls back into actionTopicResult and deleteTopicResult.
 * These update the held topicBean, adjust the counters kept in the application's user info, and
 * redraw the item or close the screen. The activity is also the click listener for the dialogs it
 * opens, so one onClick switch handles both its own views and dialog buttons. The topic's owner
 * gets a more icon that leads to deletion. A successful delete returns RESULT_OK with the topic id
 * to the caller.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;
import com.evralix.config.GduConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_presenter.TopicDetailPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.Topic2UIHelper;
import com.evralix.mvp_view.iview.ITopicDetailView;
import com.evralix.phonedrone.R;
import com.evralix.share.helper.SharedDailogHelper;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

import java.util.List;

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener,ITopicDetailView{
    public static final int REQUESTTOPICDETAIL=1;
    public static final String TOPICID="TOPICID";
    /**
     * TOPICDETAIL is the extra key read in initViews for the serialized topic. TOPICID is the key
     * under which deleteTopicResult hands back the deleted topic's id.
     */
    public static final String TOPICDETAIL="TOPICDETAIL";
    private Topic2UIHelper topic2UIHelper;
    private ImageView rightIcon,iv_itemTopic_head;
    private TopicBean topicBean;
    /**
     * Holds the views of the included item layout. updateItem redraws into these same views after
     * each like or collect result.
     */
    private Topic2UIHelper.ViewHolderContent viewHolderContent;
    private DialogUtils dialogUtils;
    private TopicDetailPresenter topicDetailPresenter;

    @Override
    public int getContentView() {
        return R.layout.activity_topic_detail;
    }

    @Override
    public void findViews() {
        View view=findViewById(R.id.include_topic_detail);
        // initViews binds the topic into this holder, so findViews must have run before it.
        viewHolderContent=new Topic2UIHelper.ViewHolderContent(view);
        rightIcon=(ImageView) findViewById(R.id.iv_head_right);
        iv_itemTopic_head=(ImageView) findViewById(R.id.iv_itemTopic_head);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.Label_ProductInfo));
        topicDetailPresenter=new TopicDetailPresenter(this);
        topic2UIHelper=new Topic2UIHelper();
        // The caller must put a TopicBean under TOPICDETAIL, because the uid comparison below
        // reads it with no null check.
        topicBean= (TopicBean) getIntent().getSerializableExtra(TOPICDETAIL);
        // Passing this routes item clicks such as head, share and picture to onClick. The like and
        // collect toggles go to onCheckedChangeListener.
        topic2UIHelper.bindViewHolderConent(viewHolderContent,topicBean,0,0,this,onCheckedChangeListener);
        dialogUtils=new DialogUtils(this);
        TokenDao dao=new TokenDao();
        // Only when the topic's uid equals the logged-in uid from TokenDao is the more icon shown
        // and wired to onClick. Otherwise it keeps its layout state.
        if(topicBean.uid== dao.getUID()){
            rightIcon.setImageResource(R.drawable.icon_more);
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setOnClickListener(this);
        }
    }

    @Override
    public void initLisenter() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_head_right:
                //删除产品
                //删除商品按钮
                dialogUtils.createDialogList2Btn(this,this,getString(R.string.Label_deleteProduct),getString(R.string.Label_cancel));
                break;
            case R.id.btn_dialog_cancelUpload://删除产品
                dialogUtils.cancelDailog();
                // The load dialog stays up until deleteTopicResult cancels it.
                DialogUtils.createLoadDialog(this);
                topicDetailPresenter.deleteTopic(topicBean.topicId);
                break;
            case R.id.btn_dialog_cancel:
                dialogUtils.cancelDailog();
                break;
            case R.id.iv_itemTopic_head:
                //查看好友
                TokenDao dao=new TokenDao();
                // A uid of 0, or the viewer's own uid, does nothing. Only another user's topic
                // opens that user's content.
                if(topicBean.uid==0||topicBean.uid==dao.getUID()) break;
                topic2UIHelper.go2MyContent(this,topicBean);
                break;
            case R.id.tv_itemTopic_shared:
                //分享
                SharedDailogHelper sharedDailogHelper=new SharedDailogHelper(this);
                String cover= RonStringUtils.append2URl(topicBean.cover);
                // The cover path is expanded to a full URL, and the share link is built from the
                // topic id alone.
                sharedDailogHelper.createSharedDialog(cover,topicBean.title,RonStringUtils.createHtmlUrl(topicBean.topicId));
                break;
            case R.id.iv_itemTopic_pic:
                //查看原图
                if(topicBean.type== GduConfig.Type_IMAGE){
                    topic2UIHelper.go2SeePicture(this,topicBean);
                    return;
                }
                if(GduApplication.getSingleApp().isCanUsePhoneNet()) {
                    topic2UIHelper.go2SeeVideo(this,topicBean);
                    return;
                }
                dialogUtils.createDialogWith2Btn(getString(R.string.TitlePhoneNet), getString(R.string.PhoneNetContent), getString(R.string.Label_cancel), getString(R.string.Label_Sure),this);
                break;
            case R.id.dialog_btn_sure:
                // The permission is stored on the application object, so later video and picture
                // downloads skip the prompt.
                GduApplication.getSingleApp().setCanUsePhoneNet(true);
                dialogUtils.cancelDailog();
                topic2UIHelper.go2SeeVideo(this,topicBean);
                break;
            case R.id.dialog_btn_cancel:
                dialogUtils.cancelDailog();
                break;
        }
    }

    @Override
    public void hadADBanners(List<AdBanner> lists) {

    }

    @Override
    public void hadGetTopic(int resultCode, List<TopicBean> lists) {

    }


    @Override
    public void actionTopicResult(int resultCode, int topicId, byte action) {
        // The flag stops UI work when a presenter result comes in after the view is gone.
        if(ViewHadDestory) return;
        DialogUtils.cancelLoadDialog();
        TopicBean topicBean=this.topicBean;
        if(topicBean==null) return;
        // resultCode 0 is success. Any other code goes to visitHttpResult and leaves the bean's
        // counts unchanged.
        if(resultCode==0){
            // 1 like, 2 unlike, 3 collect, 4 uncollect
            switch (action){
                case 1:
                    topicBean.is_liked=1;
                    topicBean.like_num++;
                    break;
                case 2:
                    topicBean.is_liked=0;
                    topicBean.like_num--;
                    // Clamps at zero. With like_num 0, an unlike gives -1, which is reset to 0.
                    if(this.topicBean.like_num<0){
                        this.topicBean.like_num=0;
                    }
                    break;
                case 3:
                    topicBean.is_collected=1;
                    topicBean.collect_num++;
                    GduApplication.getSingleApp().getUserInfoUtils().addNum2Collect(1);
                    break;
                case 4:
                    topicBean.is_collected=0;
                    topicBean.collect_num--;
                    // The user's total collect count moves by one on each collect or uncollect, so
                    // profile totals follow this screen.
                    GduApplication.getSingleApp().getUserInfoUtils().addNum2Collect(-1);
                    if(this.topicBean.collect_num<0){
                        this.topicBean.collect_num=0;
                    }
                    break;
            }
        }else{
            visitHttpResult(resultCode);
        }
        // Runs on success and failure alike, redrawing the item from topicBean's current fields.
        topic2UIHelper.updateItem(this.topicBean,viewHolderContent,onCheckedChangeListener);
    }

    @Override
    public void deleteTopicResult(int resultCode) {
        if(ViewHadDestory) return;
        DialogUtils.cancelLoadDialog();
        if(resultCode==0){
            // A removed topic lowers the user's product count. If the viewer had collected it, the
            // collect count drops too.
            GduApplication.getSingleApp().getUserInfoUtils().addNum2Product(-1);
            if(topicBean.is_collected==1){
                GduApplication.getSingleApp().getUserInfoUtils().addNum2Collect(-1);
            }
            Intent intent=new Intent();
            intent.putExtra(TOPICID,topicBean.topicId);
            // The caller gets RESULT_OK with the topic id under TOPICID before the screen exits.
            setResult(Activity.RESULT_OK,intent);
            exit();
        }else{
            visitHttpResult(resultCode);
        }
    }


    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int acitonType;
            switch (buttonView.getId()){
                case R.id.cb_itemTopic_like:
                    // The like box maps to 1 when checked and 2 when unchecked. Every other box is
                    // treated as collect, mapping to 3 or 4. The request carries the app token,
                    // topic id, action byte and topic type.
                    acitonType=isChecked?1:2;
                    break;
                default:
                    acitonType=isChecked?3:4;
                    break;
            }
            topicDetailPresenter.acitonTopic(GduApplication.getSingleApp().getToken(),topicBean.topicId,(byte)acitonType,topicBean.type);
        }
    };

}
