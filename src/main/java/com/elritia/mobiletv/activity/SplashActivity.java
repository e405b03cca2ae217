/*
 * Shows a splash screen, counts app launches in preferences, and checks the network type on a
 * background thread before moving on. The worker records the network type on the shared
 * application object and posts a code to the UI-thread handler. Code 4 starts loading at once,
 * while codes 2 and 3 first show a notice whose check box can set the application's disappear
 * flag. Loading fetches two server flags with up to three tries each and stores one in preferences
 * and one on the application. It then forwards the launch extras to the bottom navigation screen
 * and closes this one.
 */
package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.common.ManifestMetaData;
import com.elritia.mobiletv.common.Util;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
    /**
     * Preferences key under which savebootTimes keeps the launch count.
     */
    public static final String BOOT_TIMES = "boot_times";
    private GloabApplication mApp;
    private SharedPreferences mSharedPreferences;
    private WifiManager mWifiManager;
    private CheckBox checkBox;
    private View netChangeView;
    private Context mContext = SplashActivity.this;

    /**
     * Runs off the UI thread, started from onCreate; it only reads system services, sets the
     * network type and posts codes, leaving all dialogs and loading to mHandler.
     */
    Runnable mLaunchThread = new Runnable() {
        @Override
        public void run() {

            ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            // Even without a usable network this branch posts 4, so startup still goes on to
            // loading rather than stopping here.
            if (null != networkInfo && networkInfo.isAvailable()) {
                /**
                 * 检测wifi的状态
                 */
                mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                boolean mIsWifiOn = mWifiManager.isWifiEnabled();
                if (mIsWifiOn) {
                    int state = mWifiManager.getWifiState();
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        //主用wifi
                        mApp.setCurNetType(1);
                        mHandler.sendMessage(mHandler.obtainMessage(4));
                    } else {
                        //WiFi未就绪，提示用户
                        Message m = new Message();
                        m.what = 2;
                        mHandler.sendMessage(m);
                        mApp.setCurNetType(0);
                    }
                } else {
                    //主用移动网络
                    Message m = new Message();
                    m.what = 3;
                    mHandler.sendMessage(m);
                    mApp.setCurNetType(0);
                }
            } else {
                //网络不可用
                mHandler.sendMessage(mHandler.obtainMessage(4));
            }
        }

    };
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and the worker's messages are handled on the UI thread, where dialogs may be shown.
     * Codes 0 and 1 show exit dialogs, 2 and 3 show the network notice, and 4 starts LoadAd.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle("服务异常")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    break;
                case 1:
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle("网络异常")
                            .setMessage("无法正常启动程序，请检查网络状态")
                            .setPositiveButton("退出程序", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    break;
                // Cases 2 and 3 show the same inflated notice view and continue to loading (code
                // 4) only after the positive button is tapped; a ticked check box first sets the
                // application's disappear flag.
                case 2:
                    new AlertDialog.Builder(mContext)
                            .setView(netChangeView)
                            .setTitle("温馨提示")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (checkBox.isChecked()) {
                                        mApp.setDisappear(true);
                                    }
                                    mHandler.sendMessage(mHandler.obtainMessage(4));
                                }
                            })
                            .show();
                    break;
                case 3:
                    new AlertDialog.Builder(mContext)
                            .setView(netChangeView)
                            .setTitle("温馨提示")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (checkBox.isChecked()) {
                                        mApp.setDisappear(true);
                                    }
                                    mHandler.sendMessage(mHandler.obtainMessage(4));
                                }
                            })
                            .show();
                    break;
                case 4:
                    // execute is called here on the UI thread, as AsyncTask requires.
                    new LoadAd().execute();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        MobclickAgent.updateOnlineConfig(mContext);
        MobclickAgent.openActivityDurationTrack(false);
        setContentView(R.layout.splash);
        // mApp is assigned before the worker starts, because the worker calls setCurNetType on it.
        mApp = (GloabApplication) getApplication();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The notice view and its check box are prepared before the worker starts, because cases 2
        // and 3 of mHandler use them as soon as they are posted.
        netChangeView = inflater.inflate(R.layout.net_change, null);
        checkBox = (CheckBox) netChangeView.findViewById(R.id.disappear);
        new Thread(mLaunchThread).start();
        savebootTimes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reads the counter from the preferences file named after the package, defaulting to 0, and
     * writes back that value plus one, so the first launch stores 1; commit writes synchronously
     * on the UI thread.
     */
    private void savebootTimes() {
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int boot_times = mSharedPreferences.getInt(BOOT_TIMES, 0);
        boot_times = boot_times + 1;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(BOOT_TIMES, boot_times);
        editor.commit();
    }

    /**
     * Copies the three launch extras from the incoming intent onto a new one, passing absent
     * extras on as null; finish removes the splash so Back does not return to it.
     */
    private void start() {
        Intent intent = new Intent();
        String mChannelName = getIntent().getStringExtra("mChannelName");
        String mChannelId = getIntent().getStringExtra("mChannelID");
        String mProgram = getIntent().getStringExtra("mProgram");
        intent.putExtra("mProgram", mProgram);
        intent.putExtra("mChannelName", mChannelName);
        intent.putExtra("mChannelID", mChannelId);
        DebugUtil.error("spash activity mChannelName=====>" + mChannelName + "=====>mChannelId=====>" + mChannelId + "=====>mContent=====>" + mProgram);
        intent.setClass(mContext, BottomNavigationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Yields whether ads should be displayed: doInBackground does the server reads off the UI
     * thread and onPostExecute applies the result on it.
     */
    class LoadAd extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferences sp = mContext.getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String showGirl = null;
            // 最多请求3次服务器配置
            for (int i = 0; i < 3 && showGirl == null; i++) {
                showGirl = JSONUtils.parseServerConfig("p3/app/app_config/girlshow/0.json?client_version=android_wtv_5.2.2", mApp);
            }
            // show_girl becomes true only for the exact string 1; null or any other answer stores
            // false.
            if (showGirl==null){
                editor.putBoolean("show_girl",false);
            } else if (showGirl.equals("1")) {
                editor.putBoolean("show_girl",true);
            }else {
                editor.putBoolean("show_girl",false);
            }
            editor.commit();
            String appVerInfo = Util.getVersionName(SplashActivity.this);
            String umengChannel = ManifestMetaData.getString(SplashActivity.this, "UMENG_CHANNEL");
            mApp.setmUmengChannel(umengChannel);
            String showAD = null;
            for (int i = 0; i < 3 && showAD == null; i++) {
                // The path is built by two replacements: with version name 5.2.2 and channel abc,
                // param becomes wtv5.2.2_abc and :device becomes 1, giving
                // p2/app/app_config/wtv5.2.2_abc/1.json with the same query string.
                showAD = JSONUtils.parseServerConfig("p2/app/app_config/param/:device.json?client_version=android_wtv_5.2.2".replace("param", "wtv" + appVerInfo + "_" + umengChannel).replace(":device", "1"), mApp);
            }
            // Unlike show_girl, a missing answer defaults to true, so ads are displayed when the
            // config cannot be read; only a non-null value other than 1 gives false.
            if (showAD == null) {
                return true;
            }
            if (showAD.equals("1")) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Set before start so the flag is already on the application when the next screen
            // opens.
            mApp.setDisplayAD(result);
            start();
        }
    }


}
