/*
 * Backs a topic feed ListView. It draws an ad banner at position 0 when a banner list has been
 * set, and draws every other position as a TopicBean row bound by Topic2UIHelper. Each row view
 * stores its ViewHolderContent as its tag, while the banner view's tag is null, which keeps
 * banners from being reused as rows. One click listener handles sharing, detail, profile, picture
 * and video taps, and also handles the phone-network dialog buttons. updateItem redraws a single
 * visible row in place.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.evralix.beans.AdBanner;
import com.evralix.beans.TopicBean;
import com.evralix.config.GduConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.share.helper.SharedDailogHelper;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.logs.RonLog;

import java.util.ArrayList;
import java.util.List;

public class AdapterTopics extends BaseAdapter {
    /**
     * Public list filled by the caller; getCount also tolerates it being null.
     */
    public List<TopicBean> data = new ArrayList<>();
    /**
     * Stays null until setADS, and null means no banner is drawn.
     */
    private List<AdBanner> ads;

    private Activity context;
    private SharedDailogHelper sharedDailogHelper;
    private Fragment fragment;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private Topic2UIHelper topic2UIHelper;
    private ListView listView;

    public void setADS(List<AdBanner> ads) {
        this.ads = ads;
    }

    public AdapterTopics(Activity context, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, ListView listView) {
        this.context = context;
        this.onCheckedChangeListener = onCheckedChangeListener;
        this.listView = listView;
        sharedDailogHelper = new SharedDailogHelper(context);
        topic2UIHelper = new Topic2UIHelper();
    }

    public AdapterTopics(Fragment fragment, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, ListView listView) {
        // The activity is taken from the fragment at construction, and the fragment is kept so
        // detail screens can be opened through it.
        this(fragment.getActivity(), onCheckedChangeListener, listView);
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private DialogUtils dialogUtils;
    /**
     * Data index of the last tapped picture, read again when the dialog's confirm button is
     * pressed.
     */
    private int position;
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_itemTopic_shared:
                    int intValue = (Integer) v.getTag();
                    TopicBean bean2 = data.get(intValue);
                    sharedDailogHelper.createSharedDialog(RonStringUtils.append2URl(bean2.cover), bean2.title, RonStringUtils.createHtmlUrl(bean2.topicId));
                    break;
                case R.id.ll_itemTopic_headRight:
                case R.id.tv_itemTopic_intro:
                    TopicBean bean1 = data.get((Integer) v.getTag());
                    // Opens the detail screen through the fragment when the adapter was built from
                    // one, and through the activity otherwise.
                    if (fragment != null) {
                        topic2UIHelper.go2TopicDetail(fragment, bean1);
                    } else {
                        topic2UIHelper.go2TopicDetail(context, bean1);
                    }
                    break;
                case R.id.iv_itemTopic_head:
                    TopicBean bean = data.get((Integer) v.getTag());
                    TokenDao dao = new TokenDao();
                    // Only a non-zero uid that differs from the stored user's uid opens that
                    // user's content page.
                    if ((bean.uid != 0 && bean.uid != dao.getUID())) {
                        topic2UIHelper.go2MyContent(context, bean);
                    }
                    break;
                case R.id.iv_itemTopic_pic:
                    position = (Integer) v.getTag();
                    if (data.get(position).type == GduConfig.Type_IMAGE) {
                        topic2UIHelper.go2SeePicture(context, data.get(position));
                    } else {
                        if (GduApplication.getSingleApp().isCanUsePhoneNet()) {
                            topic2UIHelper.go2SeeVideo(context, data.get(position));
                        } else {
                            dialogUtils = new DialogUtils(context);
                            // Inside this anonymous class, onClickListener is the field holding
                            // this same listener, so the dialog's buttons return to the cases
                            // below.
                            dialogUtils.createDialogWith2Btn(context.getString(R.string.TitlePhoneNet), context.getString(R.string.PhoneNetContent), context.getString(R.string.Label_cancel), context.getString(R.string.Label_Sure), onClickListener);
                        }
                    }
                    break;
                case R.id.dialog_btn_cancel:
                    dialogUtils.cancelDailog();
                    break;
                case R.id.dialog_btn_sure:
                    // Setting the flag lets later video taps go straight to playback without
                    // asking again.
                    GduApplication.getSingleApp().setCanUsePhoneNet(true);
                    dialogUtils.cancelDailog();

                    // Plays the index remembered when the picture was tapped, not the one in the
                    // dialog button's tag.
                    topic2UIHelper.go2SeeVideo(context, data.get(position));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The banner is inflated fresh on every call, and its tag is cleared so the check below
        // never reuses it as a row.
        if (ads != null && position == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.adbanner_layout, null);
            new AdBannerUtils(view, context).setData(ads);
            view.setTag(null);
        } else {
            Topic2UIHelper.ViewHolderContent holder;
            // A recycled view is reused only if its tag holds a row holder; otherwise a new row is
            // inflated.
            if (convertView == null || convertView.getTag() == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_layout_product, null);
                holder = new Topic2UIHelper.ViewHolderContent(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Topic2UIHelper.ViewHolderContent) convertView.getTag();
            }
            TopicBean bean = data.get(position);
            // Passes a header offset of 0, since this adapter's positions map straight to data
            // indexes.
            topic2UIHelper.bindViewHolderConent(holder, bean, position, 0, onClickListener, onCheckedChangeListener);
        }
        return view;
    }

    /**
     * Positions off screen are skipped because getView redraws them when they scroll in;
     * getChildAt is indexed from the first visible row, so with rows 5 to 9 on screen, position 7
     * is child 2.
     */
    public void updateItem(final int position) {
        RonLog.LogE("刷新局部：" + position);
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        //在看见范围内才更新，不可见的滑动后自动会调用getView方法更新
        if (position >= visiblePosition && position <= lastVisiblePosition) {
            //获取指定位置view对象
            View view = listView.getChildAt(position - visiblePosition);
            // Only views tagged with a content holder are refreshed, so the banner, whose tag is
            // null, is left alone.
            if (view.getTag() instanceof Topic2UIHelper.ViewHolderContent) {
                RonLog.LogE("刷新局部————————————开始");
                Topic2UIHelper.ViewHolderContent holder = (Topic2UIHelper.ViewHolderContent) view.getTag();
                TopicBean bean = data.get(position);
                topic2UIHelper.updateItem(bean, holder, onCheckedChangeListener);
            }
        }
    }


}
