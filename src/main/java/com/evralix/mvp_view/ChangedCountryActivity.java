/*
 * Shows a country or region list in alphabetical sections and saves the user's choice. initViews
 * collects the 26 letter views, then getScoringName reads the locale's region file and starts
 * MyThread, which sorts the entries through a SiteBSTree and posts the sorted list to the handler.
 * The handler builds the section indexer, the adapter and the scroll and alphabet listeners.
 * Tapping a row records its name and abbreviation. The confirm button calls changeCountry, which
 * sends the choice through ChangeCountryPresenter when a login token exists, or otherwise stores
 * it locally and finishes. The citys field is written on the worker thread and read on the main
 * thread after the handler message.
 */
package com.evralix.mvp_view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.CityInfo;
import com.evralix.config.GduConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_presenter.ChangeCountryPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.SiteBSTree;
import com.evralix.mvp_view.iview.IChangeCountryView;
import com.evralix.mvp_view.pictureprocess.PictureWatermarkActivity;
import com.evralix.phonedrone.R;
import com.evralix.util.CountryUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.spellUtil;
import com.evralix.views.CityInfoAdapter;
import com.evralix.views.MySectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class ChangedCountryActivity extends BaseActivity implements View.OnClickListener,IChangeCountryView {
	/**
	 * Intent extra key; when it is true, the back button is ignored, so the user must confirm a
	 * choice to leave.
	 */
	private final String NOTEXIT = "notExit";
	/**
	 * Created in getScoringName and dismissed by the handler once the list is ready, or in
	 * onDestroy.
	 */
	private ProgressDialog dialog;
	public final static int ChangecountryActivity = 261;
	private int contactNumber;
	private ListView lv;
	private TextView location;
	private ArrayList<CityInfo> allPlayerInfos;
	private CityInfoAdapter adapter;
	private TextView title;
	private TextView letterA, letterB, letterC, letterD, letterE, letterF,
			letterG, letterH, letterI, letterJ, letterK, letterL, letterM,
			letterN, letterO, letterP, letterQ, letterR, letterS,
			letterT, letterU, letterV, letterW, letterX, letterY,
			letterZ;
	private LinearLayout alphabetLayout;
	private RelativeLayout sectionToastLayout;
	private MySectionIndexer indexer;
	private TextView preIndexText;
	/**
	 * Country saved before this screen opened, read from the CODE_COUNTRY preference. It is used
	 * when the user confirms without tapping a row.
	 */
	private String preName;
	private String preAbbreviation;
	/**
	 * Current row selection; null until a row is tapped.
	 */
	private String name, abbreviation;
	/**
	 * Message code MyThread uses to hand the sorted list to the handler.
	 */
	private final int SUCCESS_BST = 10001;
	private String[] siteNames;
	private List<CityInfo> citys;
	private View footer;
	private ImageView preCheck;
	private ImageView iv_check;
	private PictureWatermarkActivity pictureWatermarkActivity;
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Letter views in A–Z order, so a section index from 0 to 25 maps straight to its view.
	 */
	private List<TextView> alphabetList;// 26字母
	private LinearLayout titleLayout;
	private TextView title1;
	private LinearLayout ll_action;
	private TextView tv_sure;
	/**
	 * Starts at -1 so the first onScroll call always resets the pinned header and sets its letter.
	 */
	private int lastFirstVisibleItem = -1;
	// 初始化面板
	@Override
	public void findViews() {
		title = (TextView) findViewById(R.id.tv_layout_head_title);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout1);
		title1 = (TextView) findViewById(R.id.title1);
		alphabetLayout = (LinearLayout) findViewById(R.id.alphabet_layout);
		location = (TextView) findViewById(R.id.tv_location);
		lv = (ListView) findViewById(R.id.listview_countrys);
		ll_action = (LinearLayout) findViewById(R.id.ll_action);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		// The footer is added here, before setupContactsListView calls setAdapter. Tapping the
		// footer yields a null item, which the item listener ignores.
		lv.addFooterView(footer);
	}

	@Override
	public void initViews() {
		title.setText(getString(R.string.changeCountry));
		alphabetList = new ArrayList<TextView>();// 26字母
		alphabetList = new ArrayList<TextView>();// 26字母
		// setAlphabetData fills alphabetList, so it must run after the list is created.
		// getScoringName then starts loading in the background.
		setAlphabetData();
		getScoringName();
		String str = SPUtils.getString(this, GduConfig.CODE_COUNTRY);
		if (str != null && !str.equals("")) {
			// The stored value is split on a literal "|", which is escaped because split takes a
			// regex. Part 0 is the abbreviation and part 1 the name; the name is also written back
			// to COUNTRY_NAME.
			preName = str.split("\\|")[1];
			preAbbreviation = str.split("\\|")[0];
			SPUtils.put(this, GduConfig.COUNTRY_NAME, preName);
		}
	}

	@Override
	public void initLisenter() {
		ll_action.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
	}

	private void setValue(List<CityInfo> citys) {
		adapter = new CityInfoAdapter(this, citys, R.layout.item_change_country);
		adapter.setIndexer(indexer);
		// With an empty list, the adapter is not attached and the scroll and alphabet listeners
		// are not wired; only the item click listener is set.
		if (citys.size() > 0) {
			setupContactsListView();
			setAlpabetListener();
		}
		allPlayerInfos = (ArrayList<CityInfo>) citys;
		lv.setOnItemClickListener(new MyOnItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_action:
			for (int i = 0; i < citys.size(); i++) {
				if (location.getText().toString().trim().equals(citys.get(i).name)) {
					break;
				}
			}
			break;
		case R.id.tv_sure:
			changeCountry();
			break;
		}
	}

	// 刷新索引
	private void reFreshIndex(int index) {
		// The index must be 0–25. The previously highlighted letter goes back to the normal color
		// before the new one is marked, so only one letter stays highlighted.
		TextView textView = alphabetList.get(index);
		if (preIndexText != null)
			preIndexText.setTextColor(Color.parseColor("#696969"));// 设置文本背景色和颜色
		textView.setTextColor(Color.parseColor("#ef4e22"));
		preIndexText = textView;
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Footer rows carry no data item, so a null here means the footer was tapped.
			if (parent.getItemAtPosition(position) == null) {
				return;
			}
			name = ((CityInfo) parent.getItemAtPosition(position)).name;
			abbreviation = ((CityInfo) parent.getItemAtPosition(position)).abbreviation;
			// The tapped name is written to COUNTRY_NAME right away, before confirmation;
			// CODE_COUNTRY is written only in changeCountry.
			SPUtils.put(ChangedCountryActivity.this, GduConfig.COUNTRY_NAME, name);
			iv_check = (ImageView) view.findViewById(R.id.iv_changeCountry_check);
			iv_check.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			// Highlights the letter of the section that contains the tapped row.
			int section = indexer.getSectionForPosition(position);
			reFreshIndex(section);
		}
	}

	private void changeCountry() {
		// With neither a saved country nor a tapped row, the toast repeats the screen title as a
		// prompt and nothing is saved.
		if (preName == null && preAbbreviation == null && name == null && abbreviation == null) {
			ToastFactory.toastShort(this, getString(R.string.changeCountry));
			return;
		} else {
			// A tapped row takes priority over the saved value. If nothing was tapped, the saved
			// name and abbreviation are used for the request instead.
			if (name != null && abbreviation != null) {
				SPUtils.put(this, GduConfig.CODE_COUNTRY,
						CountryUtils.AppendCountry(abbreviation, name));
			}
			if (name == null && abbreviation == null) {
				name = preName;
				abbreviation = preAbbreviation;
			}
			// A non-empty token means the user is logged in, so the change goes to the server and
			// isSyn is stored as false. Otherwise the country is kept locally with isSyn true and
			// the screen closes at once.
			if (!GduApplication.getSingleApp().getToken().equals("")) {
				new ChangeCountryPresenter(this).changeCountry(
						CountryUtils.AppendCountry(abbreviation, name));
				SPUtils.put(this, "isSyn", false);
			}else{
				SPUtils.put(this, "isSyn", true);
				UserInfoDao userInfoDao = new UserInfoDao();
				userInfoDao.saveUserInfo_property("country", name);
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public int getContentView() {
		return R.layout.activity_change_country;
	}

	@Override
	public void onPreChange() {

	}

	@Override
	protected void onDestroy() {
		// Closes the loading dialog if the screen ends while the list is still loading.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// Back is consumed silently when the launching Intent set NOTEXIT to true.
		boolean isNot = intent.getBooleanExtra(NOTEXIT, false);
		if (!isNot)
			super.onBackPressed();
	}

	@Override
	public void onChangeResult(int respCode) {
		// Code 0 stores the country locally and returns it to the caller under "country"; other
		// codes go to visitHttpResult.
		if (respCode == 0) {
			UserInfoDao userInfoDao = new UserInfoDao();
			userInfoDao.saveUserInfo_property("country", name);
			Intent data = new Intent();
			data.putExtra("country", name);
			setResult(RESULT_OK, data);
			exit();
		} else {
			visitHttpResult(respCode);
		}
	}

	/**
	 * Runs off the main thread. Each region line is inserted into the tree under the first pinyin
	 * of its name, together with the name and abbreviation taken from it by CountryUtils. The
	 * in-order walk then yields the entries in key order and replaces the empty list set in
	 * getScoringName.
	 */
	public class MyThread implements Runnable {

		@Override
		public void run() {

			SiteBSTree bsTree = new SiteBSTree();
			if (siteNames != null) {
				for (int i = 0; i < siteNames.length; i++) {
					bsTree.insert(
							spellUtil.getFirstPinYin(CountryUtils.SpliceCountry(siteNames[i])),
							CountryUtils.SpliceCountry(siteNames[i]),
							CountryUtils.SpliceCountryAbbreviation(siteNames[i]));
				}
			}
			// 这里得到的list是按字典序排列好的
			citys = bsTree.inOrder();
			// Nothing is posted when the walk returns null.
			if (citys != null) {
				Message msg = new Message();
				msg.obj = citys;
				msg.what = SUCCESS_BST;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Created as a field of the activity, so it handles messages on the main thread. That is where
	 * the UI work on the sorted list happens, rather than in MyThread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SUCCESS_BST) {
				// 字典序排列完毕，所有城市数据都加载到了citys中
				contactNumber = citys.size();
				// The indexer is built before setValue because the adapter and both listeners read
				// it.
				indexer = new MySectionIndexer(citys, alphabet);
				List<CityInfo> cityInfo = (List<CityInfo>) msg.obj;
				setValue(cityInfo);
				dialog.dismiss();
			}
		}
	};

	// 设置选中字母文本框的监听
	private void setAlpabetListener() {
		alphabetLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The strip's height is split into 26 equal bands: 0.03846154 is about 1/26, so y
				// / height / 0.03846154 gives the band. On a 520px strip, a touch at y=270 gives
				// 0.519 / 0.0385 ≈ 13, the letter N. Touches above or below the strip are clamped
				// to A or Z.
				float alphabetHeight = alphabetLayout.getHeight();
				float y = event.getY();
				int sectionRange = (int) (y / alphabetHeight / 0.03846154F);
				if (sectionRange < 0) {
					sectionRange = 0;
				} else if (sectionRange > 25) {
					sectionRange = 25;
				}
				// Turns the letter into the list position of that section's first row.
				int section = indexer.getPositionForSection(sectionRange);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lv.setSelection(section);
						reFreshIndex(sectionRange);
					break;
					case MotionEvent.ACTION_MOVE:
						lv.setSelection(section);
						reFreshIndex(sectionRange);
					break;
				}
				// Returning true consumes the touch, so ACTION_MOVE events keep arriving while the
				// finger slides.
				return true;
			}
		});
	}

	// 滚动ListView联动索引刷新和section Header更新
	private void setupContactsListView() {
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The pinned header shows the letter of the first visible row. charAt relies on
				// the indexer's section numbers matching positions in the 26-letter alphabet.
				int section = indexer.getSectionForPosition(firstVisibleItem);
				int nextSection = indexer.getPositionForSection(section + 1);// 取下一个section的position
				LinearLayout.MarginLayoutParams lp;
				if (firstVisibleItem != lastFirstVisibleItem) {
					lp = (LinearLayout.MarginLayoutParams) titleLayout
							.getLayoutParams();
					lp.topMargin = 0;
					titleLayout.setLayoutParams(lp);
					title1.setText(String.valueOf(alphabet.charAt(section)));// 更新section字母
				}
				// When the next section begins at the second visible row, the header is pushed up
				// by how far the first row's bottom sits above the header height. With a 40px
				// header and a row bottom at 25px, topMargin becomes -15. Once the bottom reaches
				// the header height, the margin returns to 0.
				if (nextSection == firstVisibleItem + 1) {
					View itemView = view.getChildAt(0);
					if (itemView != null) {// 当itemView为null时，不做修改
						int titleHeight = titleLayout.getHeight();
						int bottom = itemView.getBottom();
						LinearLayout.MarginLayoutParams layoutParmas = (LinearLayout.MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							layoutParmas.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(layoutParmas);
						} else {
							if (layoutParmas.topMargin != 0) {
								layoutParmas.topMargin = 0;
								titleLayout.setLayoutParams(layoutParmas);
							}
						}
					}
				}
				// Remembered so the header is reset and relabeled only when the first visible row
				// changes.
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	public void getScoringName() {
		// 按语言读取地区文件
		String filename = "regioncode__en.txt";
		// A locale country of "CN" selects the Chinese region file; every other locale reads the
		// English one.
		if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
			filename = "regioncode_zh__CN.txt";
			siteNames = CountryUtils.read(this, filename);
		} else {
			filename = "regioncode__en.txt";
			siteNames = CountryUtils.read(this, filename);
		}

		// The dialog is created and shown before the thread starts, because the handler dismisses
		// it when the sorted list arrives.
		citys = new ArrayList<CityInfo>();
		Thread run = new Thread(new MyThread());
		dialog = new ProgressDialog(this);
		dialog.setMessage(" ");
		dialog.show();
		run.start();
	}

	/**
	 * The order of the add calls matters: index i in alphabetList must be the letter at index i of
	 * alphabet, which reFreshIndex and the touch listener rely on.
	 */
	private void setAlphabetData() {
		letterA = (TextView) findViewById(R.id.contact_A);
		alphabetList.add(letterA);
		letterB = (TextView) findViewById(R.id.contact_B);
		alphabetList.add(letterB);
		letterC = (TextView) findViewById(R.id.contact_C);
		alphabetList.add(letterC);
		letterD = (TextView) findViewById(R.id.contact_D);
		alphabetList.add(letterD);
		letterE = (TextView) findViewById(R.id.contact_E);
		alphabetList.add(letterE);
		letterF = (TextView) findViewById(R.id.contact_F);
		alphabetList.add(letterF);
		letterG = (TextView) findViewById(R.id.contact_G);
		alphabetList.add(letterG);
		letterH = (TextView) findViewById(R.id.contact_H);
		alphabetList.add(letterH);
		letterI = (TextView) findViewById(R.id.contact_I);
		alphabetList.add(letterI);
		letterJ = (TextView) findViewById(R.id.contact_J);
		alphabetList.add(letterJ);
		letterK = (TextView) findViewById(R.id.contact_K);
		alphabetList.add(letterK);
		letterL = (TextView) findViewById(R.id.contact_L);
		alphabetList.add(letterL);
		letterM = (TextView) findViewById(R.id.contact_M);
		alphabetList.add(letterM);
		letterN = (TextView) findViewById(R.id.contact_N);
		alphabetList.add(letterN);
		letterO = (TextView) findViewById(R.id.contact_O);
		alphabetList.add(letterO);
		letterP = (TextView) findViewById(R.id.contact_P);
		alphabetList.add(letterP);
		letterQ = (TextView) findViewById(R.id.contact_Q);
		alphabetList.add(letterQ);
		letterR = (TextView) findViewById(R.id.contact_R);
		alphabetList.add(letterR);
		letterS = (TextView) findViewById(R.id.contact_S);
		alphabetList.add(letterS);
		letterT = (TextView) findViewById(R.id.contact_T);
		alphabetList.add(letterT);
		letterU = (TextView) findViewById(R.id.contact_U);
		alphabetList.add(letterU);
		letterV = (TextView) findViewById(R.id.contact_V);
		alphabetList.add(letterV);
		letterW = (TextView) findViewById(R.id.contact_W);
		alphabetList.add(letterW);
		letterX = (TextView) findViewById(R.id.contact_X);
		alphabetList.add(letterX);
		letterY = (TextView) findViewById(R.id.contact_Y);
		alphabetList.add(letterY);
		letterZ = (TextView) findViewById(R.id.contact_Z);
		alphabetList.add(letterZ);
	}
	@Override
	public void hadGetAllCountry(List<String> countryName) {

	}
}
