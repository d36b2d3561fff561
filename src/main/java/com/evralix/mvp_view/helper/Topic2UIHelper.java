/*
 * Binds topic feed rows in a RecyclerView and opens the screens a row leads to. ViewHolderContent
 * looks up a row's child views once. bindViewHolderConent fills them from a TopicBean and tags
 * each clickable view with the row's index in the data list, so one shared click listener and one
 * shared check listener can find the bean. updateItem later brings the collect and like checkboxes
 * in line with a changed bean without firing the check listener. The go2 methods start the
 * picture, video, user-content or detail activity from a bean's fields.
 */
package com.evralix.mvp_view.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.beans.TopicBean;
import com.evralix.config.GduConfig;
import com.evralix.mvp_view.MyContentActivity;
import com.evralix.mvp_view.PlayWebVideoActivity;
import com.evralix.mvp_view.TopicDetailActivity;
import com.evralix.mvp_view.TopicPictureActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.phonedrone.R;
import com.evralix.util.CountryUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;

public class Topic2UIHelper {
	/**
	 * Holds a topic row's child views, looked up once when the holder is created so each later
	 * bind only sets their content.
	 */
	public static class ViewHolderContent extends RecyclerView.ViewHolder {
		public TextView tv_country;
		TextView tv_time;
		public TextView tv_description;
		public TextView tv_nickName;
		public TextView tv_shared;
		public ImageView iv_countryIcon;
		public ImageView iv_cover;
		ImageView iv_play;
		ImageView iv_head;
		public CheckBox cb_collect;
		public CheckBox cb_like;
		public View headRight;

		public ViewHolderContent(View itemView) {
			super(itemView);
			tv_country = (TextView) itemView.findViewById(R.id.tv_itemTopic_country);
			tv_description = (TextView) itemView.findViewById(R.id.tv_itemTopic_intro);
			tv_nickName = (TextView) itemView.findViewById(R.id.tv_itemTopic_nick);
			tv_shared = (TextView) itemView.findViewById(R.id.tv_itemTopic_shared);
			iv_countryIcon = (ImageView) itemView.findViewById(R.id.iv_itemTopic_banner);
			iv_cover = (ImageView) itemView.findViewById(R.id.iv_itemTopic_pic);
			iv_play = (ImageView) itemView.findViewById(R.id.iv_itemTopic_mediaPlay);

			iv_head = (ImageView) itemView.findViewById(R.id.iv_itemTopic_head);
			cb_collect = (CheckBox) itemView.findViewById(R.id.cb_itemTopic_collect);
			cb_like = (CheckBox) itemView.findViewById(R.id.cb_itemTopic_like);
			headRight =  itemView.findViewById(R.id.ll_itemTopic_headRight);
			tv_time = itemView.findViewById(R.id.tv_itemTopic_time);
		}

	}
	/**
	 * Fills a row from bean and wires the shared listeners. position is the adapter position and
	 * headSize is the number of header rows before the data, so with one header row, position 3 is
	 * tagged as 2, the bean's index in the list.
	 */
	public void bindViewHolderConent(ViewHolderContent holder, TopicBean bean, int position, int headSize, View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener listener){
		Context context = GduApplication.getSingleApp();
		holder.tv_description.setText(bean.title);
		holder.tv_nickName.setText(bean.nickname);
		holder.tv_shared.setTag(position - headSize);
		holder.tv_shared.setOnClickListener(clickListener);
		ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(bean.avatar), holder.iv_head, GduApplication.getSingleApp().getOptionsHead());
		ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(bean.cover), holder.iv_cover, GduApplication.getSingleApp().getImageOption());
		holder.iv_cover.setTag(position - headSize);
		holder.iv_cover.setOnClickListener(clickListener);
		holder.iv_head.setTag(position - headSize);
		holder.iv_head.setOnClickListener(clickListener);
		// The flag and country name are shown only when the country string is non-empty and not
		// the marker value. Otherwise both are cleared, so a recycled row does not keep an earlier
		// row's flag.
		if(!bean.country.equals("") && !bean.country.equals("保密")){
			holder.iv_countryIcon.setVisibility(View.VISIBLE);
			holder.tv_country.setText(CountryUtils.showCountry(bean.country));
			try {
				// bannerPath names a file in the app's assets. If opening it throws, the exception
				// is printed and the flag view keeps whatever image it had.
				InputStream isCountryIcon = GduApplication.getSingleApp().getResources().getAssets().open(bean.bannerPath);
				Bitmap bitmapCountryIcon = BitmapFactory.decodeStream(isCountryIcon);
				holder.iv_countryIcon.setImageBitmap(bitmapCountryIcon);
				isCountryIcon.close();//记得关闭输入流
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			//国籍为空或保密时不显示国旗
			holder.tv_country.setText("");
			holder.iv_countryIcon.setVisibility(View.GONE);
		}
		if (bean.collect_num == 0){
			holder.cb_collect.setText(context.getString(R.string.Label_Collect));
		}else{
			holder.cb_collect.setText(GduApplication.getSingleApp().getString(R.string.Label_Collect));
		}

		// Both check listeners are detached before setChecked, so restoring state from the bean on
		// a recycled row is not reported as a user toggle.
		holder.cb_like.setOnCheckedChangeListener(null);
		holder.cb_collect.setOnCheckedChangeListener(null);
		if (bean.is_collected == 1){
			holder.cb_collect.setChecked(true);
		}else {
			holder.cb_collect.setChecked(false);
		}
		if (bean.is_liked == 1){
			holder.cb_like.setChecked(true);
		}else {
			holder.cb_like.setChecked(false);
		}
		// A zero count shows the plain label text instead of "0"; any other count is shown as the
		// number itself.
		if (bean.like_num == 0){
			holder.cb_like.setText(context.getString(R.string.Label_like));
		}else {
			holder.cb_like.setText(String.valueOf(bean.like_num));
		}
		// The play overlay is shown for every type other than an image, so any non-image topic
		// gets it over its cover.
		if (bean.type == GduConfig.Type_IMAGE)
			holder.iv_play.setVisibility(View.GONE);
		else
			holder.iv_play.setVisibility(View.VISIBLE);
		holder.tv_time.setText(TimeUtil.getTimeStr(bean.created_at));
		// The listeners are attached again only after the checked state has been set. Both
		// checkboxes share one listener, which has to tell them apart by the view it receives and
		// read the bean index from its tag.
		holder.cb_like.setTag(position - headSize);
		holder.cb_like.setOnCheckedChangeListener(listener);
		holder.cb_collect.setOnCheckedChangeListener(listener);
		holder.cb_collect.setTag(position - headSize);
		holder.headRight.setOnClickListener(clickListener);
		holder.headRight.setTag(position - headSize);
		holder.tv_description.setTag(position - headSize);
		holder.tv_description.setOnClickListener(clickListener);
		holder.iv_head.setOnClickListener(clickListener);
	}

	/**
	 * Fills the header row with the avatar and nickname. The avatar and the back view share one
	 * click listener, which has to tell them apart by view.
	 */
	public void updateHead(AdapterProductRecycler.ViewHolderHead holder, String headurl, String nickname, String sharedNum,  View.OnClickListener clickListener) {
		ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(headurl), holder.iv_head, GduApplication.getSingleApp().getOptionsHead());
		holder.tv_name.setText(nickname);
		holder.iv_head.setOnClickListener(clickListener);
		holder.iv_back.setOnClickListener(clickListener);
	}

	/**
	 * Refreshes an already bound row after its bean has changed. If a checkbox already matches the
	 * bean, only its label is refreshed. If it differs, the listener is detached around setChecked
	 * so the sync is not reported back as a user action, then listener is attached again.
	 */
	public void updateItem(TopicBean bean, ViewHolderContent holderContent, CompoundButton.OnCheckedChangeListener listener) {
		if (holderContent.cb_collect.isChecked() == (bean.is_collected == 1)){
			if (bean.collect_num == 0){
				holderContent.cb_collect.setText(GduApplication.getSingleApp().getString(R.string.Label_Collect));
			}else{
				holderContent.cb_collect.setText(GduApplication.getSingleApp().getString(R.string.Label_Collect));
			}
		}else {
			holderContent.cb_collect.setOnCheckedChangeListener(null);

			holderContent.cb_collect.setChecked(bean.is_collected == 1);
			holderContent.cb_collect.setOnCheckedChangeListener(listener);
		}
		if (holderContent.cb_like.isChecked() == (bean.is_liked == 1)){
			if (bean.like_num == 0){
				holderContent.cb_like.setText(GduApplication.getSingleApp().getString(R.string.Label_like));
			}else {
				holderContent.cb_like.setText(String.valueOf(bean.like_num));
			}
		}else {
			holderContent.cb_like.setOnCheckedChangeListener(null);
			holderContent.cb_like.setChecked(bean.is_liked == 1);
			// Same label rule as when binding: a count of 0 shows the label text, otherwise the
			// count. For example, like_num 5 shows "5".
			holderContent.cb_like.setText(bean.like_num == 0 ? GduApplication.getSingleApp().getString(R.string.Label_like) : String.valueOf(bean.like_num));
			holderContent.cb_like.setOnCheckedChangeListener(listener);
		}
	}

	/**点击图片观看*/
	public void go2SeePicture(Context context, TopicBean bean) {
		// The picture and video screens receive the same two extras, the cover URL and the media
		// URL, under the same keys.
		Intent intent = new Intent(context, TopicPictureActivity.class);
		intent.putExtra("CoverURL", bean.cover);
		intent.putExtra("IMGURL", bean.media_url);
		context.startActivity(intent);
	}

	/**跳转播放视频*/
	public void go2SeeVideo(Context context, TopicBean bean) {
		Intent intent1 = new Intent(context, PlayWebVideoActivity.class);
		intent1.putExtra("CoverURL", bean.cover);
		intent1.putExtra("IMGURL", bean.media_url);
		context.startActivity(intent1);
	}

	/**跳转到用户内容界面*/
	public void go2MyContent(Context context, TopicBean bean) {
		// The user screen gets the author's avatar, nickname and uid from the bean, plus a config
		// value of 1.
		Intent intent = new Intent(context, MyContentActivity.class);
		intent.putExtra("headurl", bean.avatar);
		intent.putExtra("USERNAME", bean.nickname);
		intent.putExtra("UID", bean.uid);
		intent.putExtra("config", 1);
		context.startActivity(intent);
	}

	/**进入到详情界面*/
	public void go2TopicDetail(Object context, TopicBean bean) {
		// context is an Object so that either a Fragment or an Activity can be passed in. Starting
		// from the Fragment sends the result for request code 1 to that fragment rather than its
		// activity. Any other type of caller does nothing.
		if (context instanceof Fragment) {
			Intent intent = new Intent(((Fragment) context).getActivity(), TopicDetailActivity.class);
			intent.putExtra("TOPICDETAIL", bean);
			((Fragment) context).startActivityForResult(intent, 1);
		} else if (context instanceof Activity)  {
			// When the caller is already a detail screen, no second detail screen is opened on top
			// of it.
			if (context instanceof TopicDetailActivity)
				return;
			Intent intent = new Intent(((Activity) context), TopicDetailActivity.class);
			intent.putExtra("TOPICDETAIL", bean);
			((Activity) context).startActivityForResult(intent, 1);
		}
	}


}
