/*
 * Feeds a RecyclerView with an optional profile header followed by one row per TopicBean, and
 * hands row drawing to Topic2UIHelper. When headIndex is 1, adapter position 0 is the header and
 * data index i sits at position i + 1; when it is 0, rows start at position 0. One shared click
 * listener routes taps by view id. Header taps open the avatar viewer or finish the activity. Row
 * taps use the view's Integer tag as the data index and open details, sharing, a user's content
 * page, or the picture or video screen. notifyContentByPosition refreshes a visible row's like and
 * collect boxes without rebinding it.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.beans.TopicBean;
import com.evralix.config.GduConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.ImageShowerActivity;
import com.evralix.mvp_view.MyContentActivity;
import com.evralix.mvp_view.PlayWebVideoActivity;
import com.evralix.mvp_view.TopicPictureActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.share.helper.SharedDailogHelper;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AdapterProductRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header avatar URL, display name and background, read each time the header is bound.
     */
    private String headurl;
    private String name;
    private String head_bg;

    /**
     * Set from outside to 1 to show the header or 0 to hide it; getItemCount, getItemViewType and
     * onBindViewHolder all offset by it.
     */
    public int headIndex = 0;
    public List<TopicBean> data;

    /**
     * Decremented by deleteProductSuccess and only changed otherwise through
     * setProductNumAndCollectNum.
     */
    private int productNum;
    private int collectNum;

    public byte currentType = 1;

    private Activity context;
    private SharedDailogHelper sharedDailogHelper;
    private View.OnClickListener onClickListener1;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private Topic2UIHelper topic2UIHelper;
    private LinearLayoutManager linearLayoutManager;

    public AdapterProductRecycler(Activity context, View.OnClickListener onClickListener1, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, int productNum, int collectNum, LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
        this.context = context;
        data = new ArrayList<>();
        this.onCheckedChangeListener = onCheckedChangeListener;

        // Goes through the setter so that a -1 argument leaves the field at its default of 0.
        setProductNumAndCollectNum(productNum, collectNum);

        sharedDailogHelper = new SharedDailogHelper(context);
        this.onClickListener1 = onClickListener1;
        topic2UIHelper = new Topic2UIHelper();
    }

    /**
     * Only stores the header values; nothing is redrawn until the caller notifies the adapter.
     */
    public void updateDate(String headurl, String name, String head_bg) {
        this.headurl = headurl;
        this.name = name;
        this.head_bg = head_bg;
    }

    /**
     * -1 means "keep the current value", so (5, -1) sets productNum to 5 and leaves collectNum
     * unchanged.
     */
    public void setProductNumAndCollectNum(int productNum, int collectNum) {
        if (productNum != -1)
            this.productNum = productNum;
        if (collectNum != -1)
            this.collectNum = collectNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    /**
     * Removes only the first bean whose topicId matches; if none matches, the list, the count and
     * the view stay untouched.
     */
    public void deleteProductSuccess(int ID) {
        for (TopicBean bean : data) {
            if (bean.topicId == ID) {
                data.remove(bean);

                // The count drops only when a bean was actually removed.
                productNum--;

                notifyDataSetChanged();
                // Leaving the for-each loop right after remove keeps the iterator from stepping
                // over a list it has just modified, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    private DialogUtils dialogUtils;

    /**
     * Data index of the last tapped picture, kept so the phone-network dialog's confirm button
     * knows which video to play.
     */
    private int position = 0;
    private View.OnClickListener onClickListener2;

    /**
     * Serves the header views, the row views and both dialog buttons, because the dialog is
     * created with this same listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn_cancel:
                    dialogUtils.cancelDailog();
                    break;
                case R.id.dialog_btn_sure:
                    // Confirm plays the remembered video and sets the application flag, so later
                    // videos skip the dialog.
                    dialogUtils.cancelDailog();

                    go2SeeVideo(position);
                    GduApplication.getSingleApp().setCanUsePhoneNet(true);
                    break;
                case R.id.iv_itemTopic_head:
                    // Avatar taps do nothing while the adapter is hosted by MyContentActivity
                    // itself.
                    if (context instanceof MyContentActivity) {
                        return;
                    }
                    TopicBean bean = data.get((Integer) v.getTag());
                    TokenDao dao = new TokenDao();
                    // Opens a profile only for a known uid (non-zero) that differs from the uid
                    // stored by TokenDao, so a user's own avatar does not navigate.
                    if ((bean.uid != 0 && bean.uid != dao.getUID())) {
                        Intent intent = new Intent(context, MyContentActivity.class);
                        intent.putExtra("headurl", bean.avatar);
                        intent.putExtra("USERNAME", bean.nickname);
                        intent.putExtra("UID", bean.uid);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.iv_back:
                    context.finish();
                    break;
                case R.id.ll_itemTopic_headRight:
                case R.id.tv_itemTopic_intro:
                    TopicBean bean1 = data.get((Integer) v.getTag());
                    topic2UIHelper.go2TopicDetail(context, bean1);
                    break;
                case R.id.tv_itemTopic_shared:
                    int intValue = (Integer) v.getTag();
                    TopicBean bean2 = data.get(intValue);
                    sharedDailogHelper.createSharedDialog(RonStringUtils.append2URl(bean2.cover), bean2.title, RonStringUtils.createHtmlUrl(bean2.topicId));
                    break;
                case R.id.iv_head:
                    // Opens the header avatar in the image viewer with ID 1 and the URL run
                    // through append2URl.
                    context.startActivity(new Intent(context, ImageShowerActivity.class).putExtra("ID", 1).putExtra("headurl", RonStringUtils.append2URl(headurl)));
                    break;
                case R.id.iv_itemTopic_pic:
                    // Stored in the field rather than a local so the dialog branch can reuse it
                    // after confirmation.
                    position = (Integer) v.getTag();

                    if (data.get(position).type == GduConfig.Type_IMAGE) {
                        go2SeePicture(position);
                    } else {
                        // While the flag is false, the video waits behind a two-button dialog
                        // whose buttons come back to this switch as dialog_btn_cancel or
                        // dialog_btn_sure.
                        if (GduApplication.getSingleApp().isCanUsePhoneNet()) {
                            go2SeeVideo(position);
                        } else {
                            dialogUtils = new DialogUtils(context);
                            dialogUtils.createDialogWith2Btn(context.getString(R.string.TitlePhoneNet), context.getString(R.string.PhoneNetContent), context.getString(R.string.Label_cancel), context.getString(R.string.Label_Sure), this);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the bean's cover and media_url under the same extra keys that go2SeeVideo uses; only
     * the target activity differs.
     */
    private void go2SeePicture(int position) {
        Intent intent = new Intent(context, TopicPictureActivity.class);
        intent.putExtra("CoverURL", data.get(position).cover);
        intent.putExtra("IMGURL", data.get(position).media_url);
        context.startActivity(intent);
    }

    private void go2SeeVideo(int position) {
        Intent intent = new Intent(context, PlayWebVideoActivity.class);
        intent.putExtra("CoverURL", data.get(position).cover);
        intent.putExtra("IMGURL", data.get(position).media_url);
        context.startActivity(intent);
    }

    /**
     * Takes a data index plus header offset and converts it to the list's own position; it returns
     * silently when that row is off screen, has no view, or has no collect box.
     */
    public void notifyContentByPosition(int position, TopicBean bean) {
        int pos = position + 1;// position already includes headIndex; IRecyclerView's refresh header is item 0
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (pos >= firstItem && pos <= lastItem) {
            // For example, data index 2 with a header is position 3, found at IRecyclerView position 4.
            View itemView = linearLayoutManager.findViewByPosition(pos);
            if (itemView == null) {
                return;
            }
            CheckBox cb_itemTopic_collect = (CheckBox) itemView.findViewById(R.id.cb_itemTopic_collect);
            CheckBox cb_itemTopic_like = (CheckBox) itemView.findViewById(R.id.cb_itemTopic_like);

            if (cb_itemTopic_collect == null) {
                return;
            }

            // A count of zero shows the label text instead of "0"; like_num follows the same rule
            // below.
            if (bean.collect_num == 0) {
                cb_itemTopic_collect.setText(context.getString(R.string.Label_Collect));
            } else {
                cb_itemTopic_collect.setText(String.valueOf(bean.collect_num));
            }

            // Listeners are detached first so the setChecked calls below do not fire
            // onCheckedChangeListener as if the user had toggled the boxes.
            cb_itemTopic_like.setOnCheckedChangeListener(null);
            cb_itemTopic_collect.setOnCheckedChangeListener(null);

            if (bean.is_collected == 1) {
                cb_itemTopic_collect.setChecked(true);
            } else {
                cb_itemTopic_collect.setChecked(false);
            }

            if (bean.is_liked == 1) {
                cb_itemTopic_like.setChecked(true);
            } else {
                cb_itemTopic_like.setChecked(false);
            }

            if (bean.like_num == 0) {
                cb_itemTopic_like.setText(context.getString(R.string.Label_like));
            } else {
                cb_itemTopic_like.setText(String.valueOf(bean.like_num));
            }

            // Reattached only after the state is applied, so later user taps are reported again.
            cb_itemTopic_collect.setOnCheckedChangeListener(onCheckedChangeListener);
            cb_itemTopic_like.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    /**
     * Ordinals double as the int view types, with ITEM_HEAD = 0 and ITEM_CONTENT = 1.
     */
    public enum ITEM_TYPE {
        ITEM_HEAD, ITEM_CONTENT
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated without a parent, and their inner container is then widened to
        // the full window width.
        if (viewType == ITEM_TYPE.ITEM_HEAD.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_collect_attend, null);
            View inflaterView = view.findViewById(R.id.ll_item_collect_attend);
            ViewGroup.LayoutParams params = inflaterView.getLayoutParams();
            params.width = ViewUtils.getWindowWidth(context);
            inflaterView.setLayoutParams(params);
            return new ViewHolderHead(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_layout_product, null);
            View inflaterView = view.findViewById(R.id.item_layout_product);
            ViewGroup.LayoutParams params = inflaterView.getLayoutParams();
            params.width = ViewUtils.getWindowWidth(context);
            inflaterView.setLayoutParams(params);
            Topic2UIHelper.ViewHolderContent viewHolderProduct = new Topic2UIHelper.ViewHolderContent(view);
            return viewHolderProduct;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header is bound with the shared listener; a content row subtracts headIndex, so with
        // a header, position 3 binds data.get(2).
        if (holder instanceof ViewHolderHead) {
            ViewHolderHead holder1 = (ViewHolderHead) holder;
            topic2UIHelper.updateHead(holder1, headurl, name, head_bg, onClickListener);
        } else {
            Topic2UIHelper.ViewHolderContent holder1 = (Topic2UIHelper.ViewHolderContent) holder;
            TopicBean bean = data.get(position - headIndex);
            topic2UIHelper.bindViewHolderConent(holder1, bean, position, headIndex, onClickListener, onCheckedChangeListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when headIndex is 1; every other case is a content row.
        if (headIndex == 1 && position == 0)
            return ITEM_TYPE.ITEM_HEAD.ordinal();
        return ITEM_TYPE.ITEM_CONTENT.ordinal();
    }


    @Override
    public int getItemCount() {
        // For example, 10 beans with a header gives 11 items, and 10 beans without one gives 10.
        return data.size() + headIndex;
    }

    /**
     * Holds the four header views; Topic2UIHelper.updateHead fills them.
     */
    public class ViewHolderHead extends RecyclerView.ViewHolder {

        ImageView iv_head;
        TextView tv_name;
        ImageView iv_back;
        ImageView iv_head_bg;

        public ViewHolderHead(View itemView) {
            super(itemView);
            iv_head_bg = (ImageView) itemView.findViewById(R.id.iv_head_bg);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_back = (ImageView) itemView.findViewById(R.id.iv_back);
        }

    }


}
