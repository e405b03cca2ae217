/*
 * Shows the detail page of one teleplay, whose id comes from the launching intent's "video_id"
 * extra. On the first resume a worker thread downloads the detail and posts REFRESH_DATA or
 * NO_DATA to a main-thread handler. That handler fills the header views and sorts the video's
 * sources into a shared list, which feeds a popup grid. It then pushes the detail to two pager
 * fragments through the NotifyDescChange and NotifyPartChange callbacks. The play button starts
 * ResovlerActivity with the chosen source and a resume point from the local database. The favorite
 * button toggles a database record and updates its icon through the same handler.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.mobiletv.R;
import com.elritia.mobiletv.adapter.BottomNavigationAdapter;
import com.elritia.mobiletv.adapter.SourceGridAdapter;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.FullScreen;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.SourceWeight;
import com.elritia.mobiletv.entity.VideoDetail;
import com.elritia.mobiletv.fragment.TeleplayDescriptionFregment;
import com.elritia.mobiletv.fragment.TeleplayPartsFragment;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own button clicks, pager page changes and banner ad events. Every ad callback is
 * left empty.
 */
public class TeleplayDetailActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AdsMogoListener {
    /**
     * Callbacks to the episode-list fragment: the loaded detail, an episode number returned in an
     * activity result, and the name of a newly picked source.
     */
    public interface NotifyPartChange {
        void onDataLoaded(VideoDetail video);

        void onPlayActivityResult(Integer index);

        void onSourceChange(String sourceName);
    }

    /**
     * Callback to the description fragment, sent once the detail has loaded.
     */
    public interface NotifyDescChange {
        void onDescChange(VideoDetail video);
    }

    /**
     * Stays null until LoadDatas returns a parsed detail. It is assigned on the worker thread and
     * read on the main thread once the handler message arrives. onResume treats null as "not
     * loaded yet".
     */
    private VideoDetail mTeleplay;

    // 统一加载Dialog
    private View loading = null;

    private ImageView mTeleplayImage;

    /**
     * Mirrors whether the local database holds a favorite record for this video. A click flips it
     * before the database write, so FAVOR_SUCCESS reads the new state.
     */
    private boolean isFavor = false;

    private TextView videoTitle;
    private TextView mLeftScore;
    private TextView mRightScore;
    private TextView mArea;
    private TextView mViews;
    private TextView mDirector;
    private TextView mActor;
    private TextView mTime;
    private RelativeLayout play;
    private RelativeLayout shareBtn;
    private RelativeLayout mReturnLayout;
    private RelativeLayout mFavorLayout;
    private ImageView ivFavor;
    private RelativeLayout coreLayout;
    /**
     * Id from the launching intent. It is substituted into the request URL and used to re-read the
     * favorite record on later resumes.
     */
    private String video_id;

    protected GloabApplication mApp;

    /**
     * Radio buttons whose index matches the pager page: 0 is the description and 1 is the episode
     * list.
     */
    private ArrayList<RadioButton> mModelList = new ArrayList<RadioButton>();
    private ArrayList<Fragment> mFragmentList;
    private ViewPager mPager;
    private PagerAdapter mPageAdapter;
    private NotifyPartChange mNotifyPartChange;
    private NotifyDescChange mNotifyDescChange;

    private View mSourceView;
    private GridView mSourceGridView;
    private SourceGridAdapter mSourceAdapter;
    /**
     * The same list object is handed to SourceGridAdapter. Items added in REFRESH_DATA show in the
     * popup only after notifyDataSetChanged.
     */
    private List<SourceWeight> mSourceList;
    private PopupWindow mSourcePopupWindow;

    /**
     * The source whose parts are played. It defaults to the lowest-sequence source and changes
     * when a popup grid item is tapped. It is also the key into getSourcePartMap when the play
     * button builds its intent.
     */
    private SourceWeight curSourceWeight;

    // 选择片源区域
    private RelativeLayout mSourceSwitherRL = null;
    private ImageView mSourceImageView = null;
    private TextView mDropRefer = null;

    private Context mContext = this;

    /**
     * Codes for mHandler's what field. Two report the load result, one confirms a favorite toggle,
     * and one re-checks the favorite state on resume.
     */
    public static final int REFRESH_DATA = 1001;
    public static final int NO_DATA = 1002;
    public static final int FAVOR_SUCCESS = 1003;
    public static final int FAVOR_PROCESS = 1004;

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there. That lets LoadDatas hand results to the UI from its worker thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    try {
                        if (mTeleplay != null) {
                            // Codes "1" to "5" map to region labels; any other code leaves the
                            // area text unchanged. A null area makes the string switch throw
                            // NullPointerException, which lands in the catch below and shows the
                            // failure toast.
                            switch (mTeleplay.getArea()) {
                                case "1":
                                    mArea.setText("内地");
                                    break;
                                case "2":
                                    mArea.setText("港台");
                                    break;
                                case "3":
                                    mArea.setText("欧美");
                                    break;
                                case "4":
                                    mArea.setText("日韩");
                                    break;
                                case "5":
                                    mArea.setText("其他");
                                    break;
                            }
                            videoTitle.setText(mTeleplay.getName());
                            mViews.setText(mTeleplay.getViews() + "次");
                            mDirector.setText(mTeleplay.getDirector());
                            mActor.setText(mTeleplay.getStarring());
                            mTime.setText(mTeleplay.getRelease_time());
                            // Splits the score text at the decimal point into two views. For
                            // example, "8.5" gives "8" and "5". Text with no point, such as "9",
                            // gives "9" and "0".
                            String score = String.valueOf(mTeleplay.getScore());
                            if (score.indexOf(".") != -1) {
                                mLeftScore.setText(score.substring(0, score.indexOf(".")));
                                mRightScore.setText(score.substring(score.indexOf(".") + 1));
                            } else {
                                mLeftScore.setText(score);
                                mRightScore.setText("0");
                            }
                            // Appends the sources that have part lists. REFRESH_DATA is only
                            // posted when mTeleplay was null at resume, so the list is filled once
                            // per load.
                            mSourceList.addAll(mTeleplay.getSourcePartMap().keySet());

                            // Sorts ascending by sequence, so the source with the smallest
                            // sequence comes first and becomes the default.
                            Collections.sort(mSourceList, new Comparator<SourceWeight>() {

                                @Override
                                public int compare(SourceWeight lhs, SourceWeight rhs) {
                                    return lhs.getSequence().compareTo(rhs.getSequence());
                                }
                            });

                            // With no sources curSourceWeight stays null, and the play button then
                            // does nothing. A zero image id from Util.getSourceImageId leaves the
                            // current source icon unchanged.
                            curSourceWeight = mSourceList.isEmpty() ? null : mSourceList.get(0);
                            coreLayout.setVisibility(View.VISIBLE);
                            if (curSourceWeight != null && Util.getSourceImageId(curSourceWeight.getName()) != 0) {
                                mSourceImageView.setBackgroundDrawable(getResources().getDrawable(Util.getSourceImageId(curSourceWeight.getName())));
                            }

                            // Tags the view with the URL and clears its bitmap before ImageLoader
                            // loads the poster asynchronously.
                            String image_url = mTeleplay.getImage().getUrl();
                            mTeleplayImage.setTag(image_url);
                            mTeleplayImage.setImageBitmap(null);
                            ImageLoader.getInstance().displayImage(image_url, mTeleplayImage);
                            // 判断收藏状态
                            VideoDetail tmpTeleplay = LiveListService.getInstance(TeleplayDetailActivity.this).getFavorTeleplay(mTeleplay.getId());
                            // A stored favorite record sets the filled icon and the flag;
                            // otherwise the empty icon is used. The favorite button stays disabled
                            // until this point.
                            if (tmpTeleplay != null) {
                                isFavor = true;
                                ivFavor.setImageResource(R.drawable.entop_4);
                            } else {
                                isFavor = false;
                                ivFavor.setImageResource(R.drawable.entop_1);
                            }
                            mFavorLayout.setEnabled(true);
                            // Both fragment callbacks are set in initView, before loading starts
                            // in onResume, so they are non-null here.
                            mNotifyPartChange.onDataLoaded(mTeleplay);

                            mNotifyDescChange.onDescChange(mTeleplay);

                            mSourceAdapter.notifyDataSetChanged();
                        } else {
                            // Without detail data the favorite button stays disabled, because its
                            // click handler dereferences mTeleplay.
                            mFavorLayout.setEnabled(false);
                        }

                        // The loading overlay is hidden after the refresh finishes, and also
                        // when an exception is caught above it.
                        loading.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // Any failure while filling views, including a null image or source map,
                        // hides the overlay and shows the load-failure toast.
                        e.printStackTrace();
                        loading.setVisibility(View.GONE);
                        Toast.makeText(TeleplayDetailActivity.this, "加载数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Posted when parsing returned null. The page stays hidden behind coreLayout's
                // INVISIBLE state, and only the overlay is removed.
                case NO_DATA:
                    loading.setVisibility(View.GONE);
                    Toast.makeText(TeleplayDetailActivity.this, "加载数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                // Runs after onClick has already flipped isFavor and written the database. Only
                // the icon and toast are updated here.
                case FAVOR_SUCCESS:
                    if (isFavor) {
                        ivFavor.setImageResource(R.drawable.entop_4);
                        Toast.makeText(TeleplayDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        ivFavor.setImageResource(R.drawable.entop_1);
                        Toast.makeText(TeleplayDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The application-wide favor-change flag is checked and cleared here. If it is
                // set, the favorite state is re-read from the database by video_id, so changes
                // made while this activity was paused are picked up.
                case FAVOR_PROCESS:
                    if (mApp.getFavorChange()) {
                        mApp.setFavorChange(false);

                        VideoDetail tmpTeleplay = LiveListService.getInstance(mContext).getFavorTeleplay(video_id);
                        if (tmpTeleplay != null) {
                            isFavor = true;
                            ivFavor.setImageResource(R.drawable.entop_4);
                        } else {
                            isFavor = false;
                            ivFavor.setImageResource(R.drawable.entop_1);
                        }
                    }
                    break;
            }
        }
    };

    protected AdsMogoLayout adsMogoLayout;

    /**
     * Adds a banner to the layout's ads container only when the application allows ads. Any
     * exception is logged, and the page works without the banner.
     */
    protected void initAd(Activity activity) {
        if (mApp.isDisplayAD()) {
            try {
                DebugUtil.debug("ShowBanner", "  显示Banner广告  " + activity.getLocalClassName());
                LinearLayout ads = (LinearLayout) activity.findViewById(R.id.ads);
                adsMogoLayout = new AdsMogoLayout(activity, "YOUR_ADSMOGO_APP_ID", 0);
                adsMogoLayout.isOtherSizes = true;
                LinearLayout.LayoutParams tmpLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tmpLayoutParams.gravity = 1;// 居中显示
                adsMogoLayout.setAdsMogoListener(this);
                ads.addView(adsMogoLayout, tmpLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtil.debug("W.TV", "mogo load ads error.");
            }
        }
    }

    /**
     * Order matters: initView builds the fragment list and callbacks that initViewPager needs.
     * initSourcePopupWindow creates mSourceList before onResume starts the load that fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.teleplay_detail);

        mApp = (GloabApplication) getApplication();

        video_id = getIntent().getStringExtra("video_id");

        initView();
        initModel();
        initViewPager();
        initSourcePopupWindow();
        initAd(this);
    }

    /**
     * Runs on a plain thread started from onResume. It never touches views, and only hands the
     * result to mHandler.
     */
    protected class LoadDatas implements Runnable {
        public void run() {
            // Fills the ":video_id" and ":device" placeholders of the relative request path. The
            // id "123" gives "p3/video/video/123/1.json?client_version=android_wtv_5.2.2".
            String url_teleplay = "p3/video/video/:video_id/:device.json?client_version=android_wtv_5.2.2".replace(":video_id", video_id).replace(":device", "1");

            mTeleplay = JSONUtils.parseVideoDetail(url_teleplay, mApp);

            // mTeleplay is written before the message is sent, so the handler sees the loaded
            // value.
            if (mTeleplay != null) {
                Message msg = new Message();
                msg.what = REFRESH_DATA;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = NO_DATA;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Shows the translucent loading overlay and hides the main layout until data arrives. It also
     * sizes the poster and creates the two fragments with their callback registrations.
     */
    private void initView() {
        // 初始化加载对话框
        loading = findViewById(R.id.loading);
        loading.setBackgroundColor(Color.argb(155, 0, 0, 0));
        loading.setVisibility(View.VISIBLE);

        videoTitle = (TextView) findViewById(R.id.header_title);
        mTeleplayImage = (ImageView) findViewById(R.id.teleplay_image);
        coreLayout = (RelativeLayout) findViewById(R.id.dvdpage_linear);
        coreLayout.setVisibility(View.INVISIBLE);

        // The poster is 3/10 of FullScreen.mHeight wide, and its height is that width divided by
        // this ratio. For example, mHeight 1000 gives a width of 300.0 and a height of about
        // 419.5, truncated to 300 x 419 pixels.
        Double ratio_image = 0.7151898734177216;

        Double image_width = FullScreen.mHeight * 3 / 10.0;
        // 获取图片高度
        Double image_height = image_width / ratio_image;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(image_width.intValue(), image_height.intValue());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTeleplayImage.setLayoutParams(params);

        mLeftScore = (TextView) findViewById(R.id.teleplay_left_score);

        mRightScore = (TextView) findViewById(R.id.teleplay_right_score);
        mArea = (TextView) findViewById(R.id.teleplay_area_value);

        mViews = (TextView) findViewById(R.id.views_value);
        mDirector = (TextView) findViewById(R.id.teleplay_director_value);
        mActor = (TextView) findViewById(R.id.teleplay_actor_value);
        mTime = (TextView) findViewById(R.id.teleplay_time_value);
        mReturnLayout = (RelativeLayout) findViewById(R.id.rl_back);
        mReturnLayout.setVisibility(View.VISIBLE);
        mReturnLayout.setOnClickListener(this);
        mFavorLayout = (RelativeLayout) findViewById(R.id.rl_favor);
        mFavorLayout.setVisibility(View.VISIBLE);
        mFavorLayout.setOnClickListener(this);
        ivFavor = (ImageView) findViewById(R.id.iv_favor);
        mFavorLayout.setEnabled(false);
        play = (RelativeLayout) findViewById(R.id.teleplay_play);
        play.setOnClickListener(this);
        shareBtn = (RelativeLayout) findViewById(R.id.teleplay_shareBt);
        shareBtn.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.teleplay_pager);

        mFragmentList = new ArrayList<Fragment>();

        TeleplayDescriptionFregment teleplayDescriptionFregment = new TeleplayDescriptionFregment();

        TeleplayPartsFragment tpf = new TeleplayPartsFragment();

        // The description fragment receives onDescChange and the parts fragment receives
        // NotifyPartChange. Both are registered here, before any data can arrive.
        setmNotifyDescChange(teleplayDescriptionFregment);

        setmNotifyPartChange(tpf);

        // List order sets the pager pages: description at 0, episodes at 1. This matches the radio
        // buttons added in initModel.
        mFragmentList.add(teleplayDescriptionFregment);

        mFragmentList.add(tpf);

        mSourceImageView = (ImageView) findViewById(R.id.msource_pic);

        mSourceSwitherRL = (RelativeLayout) findViewById(R.id.rl_msource);
        mSourceSwitherRL.setOnClickListener(this);
        mDropRefer = (TextView) findViewById(R.id.msource);
    }

    /**
     * Each radio button gets a listener carrying its page index. Tapping it moves the pager to
     * that page and checks the button.
     */
    protected void initModel() {
        mModelList.add((RadioButton) findViewById(R.id.teleplay_description));
        mModelList.add((RadioButton) findViewById(R.id.teleplay_partlist));
        mModelList.get(0).setOnClickListener(new ModelClickListener(0));
        mModelList.get(1).setOnClickListener(new ModelClickListener(1));
    }

    protected void initViewPager() {
        mPageAdapter = new BottomNavigationAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(mPageAdapter);
        mPager.setOnPageChangeListener(this);

        // Opens on the episode list, page 1, rather than the description.
        mPager.setCurrentItem(1);
    }

    public void setmNotifyPartChange(NotifyPartChange mNotifyPartChange) {
        this.mNotifyPartChange = mNotifyPartChange;
    }

    public void setmNotifyDescChange(NotifyDescChange mNotifyDescChange) {
        this.mNotifyDescChange = mNotifyDescChange;
    }

    /**
     * Remembers one page index and switches the pager and radio selection to it.
     */
    private class ModelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
            mModelList.get(index).setChecked(true);
        }

        private ModelClickListener(int index) {
            this.index = index;
        }

        private int index;
    }

    /**
     * A RESULT_OK reply carries "teleplay_part", defaulting to 1, and forwards it to the episode
     * fragment. Other result codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int mTelePlayPart = data.getIntExtra("teleplay_part", 1);

            mNotifyPartChange.onPlayActivityResult(Integer.valueOf(mTelePlayPart));
        }
    }

    /**
     * Loads data only while mTeleplay is null. Later resumes just post FAVOR_PROCESS to refresh
     * the favorite icon if it changed elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mTeleplay == null) {
            new Thread(new LoadDatas()).start();
        } else {
            Message tmpMSG = new Message();
            tmpMSG.what = FAVOR_PROCESS;
            mHandler.sendMessage(tmpMSG);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Dispatches on view id for the source switcher, back, play, share and favorite buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_msource:
                // Opens the source grid below the source label unless it is already showing.
                if (mSourcePopupWindow != null && !mSourcePopupWindow.isShowing()) {
                    mSourcePopupWindow.showAsDropDown(mDropRefer, 0, 0);
                }
                break;
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.teleplay_play:
                // Play only proceeds when the video has at least one source with parts and a
                // default source was chosen.
                if (mTeleplay != null && curSourceWeight != null && mTeleplay.getSourcePartMap() != null && mTeleplay.getSourcePartMap().size() != 0) {
                    try {
                        LiveListService.getInstance(mContext).addRecentPlayVideo(mTeleplay);

                        Intent intent = new Intent();

                        intent.setClass(mContext, ResovlerActivity.class);

                        // The last-watched record stores a 1-based "teleplay_index" and a
                        // "teleplay_position" as strings. A missing record starts at part 0,
                        // position 0.
                        Map<String, String> latestMap = LiveListService.getInstance(TeleplayDetailActivity.this).loadTeleplayLatestById(mTeleplay.getId());

                        if (latestMap != null) {
                            String index = latestMap.get("teleplay_index");
                            String position = latestMap.get("teleplay_position");
                            // The saved index is used only if the current source has at least that
                            // many parts. For example, index "3" with 10 parts gives selected 2.
                            // Index "12" with 10 parts falls back to 0 and 0. A present index with
                            // a null position sets only "selected". A non-numeric index or
                            // position throws NumberFormatException, which is caught below with
                            // the no-source toast.
                            if (index != null && mTeleplay.getSourcePartMap().get(curSourceWeight).size() >= Integer.parseInt(index)) {
                                if (index != null) {
                                    int teleplay_idx = Integer.parseInt(index) - 1;
                                    intent.putExtra("selected", teleplay_idx);
                                }

                                if (position != null) {
                                    int play_position = Integer.parseInt(position);
                                    intent.putExtra("play_position", play_position);
                                }
                            } else {
                                intent.putExtra("selected", 0);
                                intent.putExtra("play_position", 0);
                            }
                        } else {
                            intent.putExtra("selected", 0);
                            intent.putExtra("play_position", 0);
                        }

                        // The player receives the chosen source's name, a "from" tag, file_type 3
                        // and the whole detail serialized under its class name.
                        intent.putExtra("source", curSourceWeight.getName());

                        intent.putExtra("from", "from_play_button");

                        intent.putExtra("file_type", 3);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("com.elritia.mobiletv.entity.VideoDetail", mTeleplay);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        MobclickAgent.onEvent(mContext, "teleplay_play", mTeleplay.getName());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "抱歉，该视频暂时无可用视频源", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.teleplay_shareBt:
                // Builds a path under external storage named by hashing the poster URL with
                // HashCodeFileNameGenerator, then passes it to Util.showShare with the title.
                String url = mTeleplay.getImage().getUrl();
                String path = Environment.getExternalStorageDirectory() + "/com.elritia.mobiletv/Picture/" + new HashCodeFileNameGenerator().generate(url);
                Util.showShare(mContext, mTeleplay.getName(), path);
                break;
            case R.id.rl_favor:
                // Flips the flag first, then adds or deletes the database record to match.
                // FAVOR_SUCCESS updates the icon and toast afterward.
                isFavor = !isFavor;
                if (isFavor) {
                    LiveListService.getInstance(TeleplayDetailActivity.this).addFavorTeleplay(mTeleplay);
                    MobclickAgent.onEvent(mContext, "teleplay_favority", mTeleplay.getName());
                } else {
                    LiveListService.getInstance(TeleplayDetailActivity.this).delFavorTeleplay(mTeleplay.getId());
                }

                Message message = new Message();
                message.what = FAVOR_SUCCESS;
                mHandler.sendMessage(message);
                break;
        }
    }

    /**
     * After the default back handling the activity finishes and plays the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the radio buttons in step with swipes. The page index equals the mModelList index.
     */
    @Override
    public void onPageSelected(int index) {
        mModelList.get(index).setChecked(true);
    }

    /**
     * Returns no custom ad-platform adapter. The remaining ad callbacks take no action.
     */
    @Override
    public Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum arg0) {
        return null;
    }

    @Override
    public void onClickAd(String arg0) {

    }

    @Override
    public boolean onCloseAd() {
        return false;
    }

    @Override
    public void onCloseMogoDialog() {

    }

    @Override
    public void onFailedReceiveAd() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onRealClickAd() {

    }

    @Override
    public void onReceiveAd(ViewGroup arg0, String arg1) {

    }

    @Override
    public void onRequestAd(String arg0) {

    }

    /**
     * Inflates the grid and binds it to the shared mSourceList, which starts empty and is filled
     * in REFRESH_DATA. It also builds the dropdown popup.
     */
    private void initSourcePopupWindow() {
        mSourceView = getLayoutInflater().inflate(R.layout.popup_source_grid, null);

        mSourceGridView = (GridView) mSourceView.findViewById(R.id.gv_source);

        mSourceList = new ArrayList<SourceWeight>();

        mSourceAdapter = new SourceGridAdapter(this, mSourceList);
        mSourceGridView.setAdapter(mSourceAdapter);

        mSourceGridView.setOnItemClickListener(new SourceClickListenter());

        // The popup is 3/5 of FullScreen.mHeight wide. For example, 1000 gives 600, and its height
        // wraps its content.
        mSourcePopupWindow = new PopupWindow(mSourceView, FullScreen.mHeight / 5 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSourcePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_transparent));
        mSourcePopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        mSourcePopupWindow.update();
        mSourcePopupWindow.setTouchable(true);
        // With outside touches allowed, focus set and a background drawable present, tapping
        // outside or pressing back dismisses the popup.
        mSourcePopupWindow.setOutsideTouchable(true);
        mSourcePopupWindow.setFocusable(true);
    }

    /**
     * Makes the tapped grid entry the current source, updates the source icon when one exists, and
     * closes the popup.
     */
    class SourceClickListenter implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            curSourceWeight = mSourceList.get(position);
            int mSourceImageId = Util.getSourceImageId(curSourceWeight.getName());
            if (mSourceImageId != 0) {
                mSourceImageView.setBackgroundDrawable(getResources().getDrawable(mSourceImageId));
            }
            mSourcePopupWindow.dismiss();
            // Tells the episode fragment the new source name so it can show that source's parts.
            mNotifyPartChange.onSourceChange(mSourceList.get(position).getName());
        }

    }

}
