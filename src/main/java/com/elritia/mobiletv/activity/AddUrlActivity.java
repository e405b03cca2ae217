/*
 * Lets the user type a channel name and play URL, then play, save or delete it. When started with
 * a non-empty "title" extra, it runs in edit mode and fills the fields from the intent. In edit
 * mode, saving first removes the old entry, and the delete link removes it outright. Saving writes
 * the entry to the application's in-memory list and to the LiveListService database, sets the
 * application's userAddChange flag, and uploads the entry on a background thread. getContent and
 * toPlay fill urlName and linkStr from the fields, and the upload thread reads them along with the
 * device id in pid.
 */
package com.elritia.mobiletv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.JSONUtils;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.umeng.analytics.MobclickAgent;

import org.melvetor.danmaku.activity.PlayerActivity;
import org.melvetor.danmaku.util.StringUtils;

public class AddUrlActivity extends BaseActivity implements View.OnClickListener {

	private EditText name, urlText;
	private Button play, saveBtn;
	private RelativeLayout	backlayout;
    private TextView title;
    /**
     * Set only in init, when the intent carries a non-empty title; it decides whether saving
     * replaces an old entry and whether saving leads to a dialog or straight back.
     */
    boolean isModifacation = false;
    private String oldName, oldLink,pid = "";
    private TextView delete;
    private String linkStr,urlName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addurl);
		init();
		// pid goes with every upload, and a fixed fallback replaces a null device id.
		TelephonyManager Tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
        pid = Tm.getDeviceId();
        if(pid == null){
        	pid = "android_noID";
        }
	}

	private void init() {
		name = (EditText) findViewById(R.id.addurl_name);
		urlText = (EditText) findViewById(R.id.addurl_content);
		Intent mIntent = getIntent();
		oldName = mIntent.getStringExtra("title");
		oldLink = mIntent.getStringExtra("user_define_url");

		// A missing or empty title keeps add mode, so a link extra alone fills the URL field
		// without enabling edit or delete.
		if (!StringUtils.isEmpty(oldName)) {
			name.setText(oldName);
			isModifacation = true;
		}
		if (!StringUtils.isEmpty(oldLink)) {
			urlText.setText(oldLink);
		}

		play = (Button) findViewById(R.id.addurl_toplay);
		saveBtn = (Button) findViewById(R.id.addurl_tosave);

		title = (TextView) findViewById(R.id.header_title);
		backlayout = (RelativeLayout) findViewById(R.id.rl_back);
		backlayout.setVisibility(View.VISIBLE);
		title.setText("自定义频道");
		delete = (TextView) findViewById(R.id.wl_addlink_delete);
		// The delete link is always visible, but onClick only acts on it in edit mode.
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(this);
		play.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		backlayout.setOnClickListener(this);
	}

	/**
	 * Returns true after saving when both fields are non-empty; otherwise it shows a toast,
	 * returns false and sets userAddChange to false.
	 */
	public boolean getContent() {
		boolean flags = true;
		urlName = name.getEditableText().toString();
		linkStr = urlText
				.getEditableText().toString();
		if (!StringUtils.isEmpty(urlName) && !StringUtils.isEmpty(linkStr)) {
			// 修改时先删除DB里的旧数据
			if (isModifacation) {
				// The old entry is removed before the new one is added, so an edit that keeps the
				// same name and link is not undone by the delete.
				LiveListService.getInstance(this).deleteUserAdd(oldName,oldLink);
				mApp.removeUserAddLink(oldName, oldLink);
			}
			// 用处理后的数据更新dB
			mApp.processUserAddLink(urlName, linkStr);
			mApp.userAddChange = true;
			LiveListService.getInstance(this).insertUserAdd(urlName, linkStr);
			// 上传自定义频道的链接至服务器
			new Thread(new uploadUrl()).start();
            name.setText("");
            urlText.setText("");
		} else {
			Toast.makeText(this, "请填写频道名称和播放地址", Toast.LENGTH_SHORT).show();
			flags = false;
			mApp.userAddChange = false;
		}
		return flags;
	}

    class uploadUrl implements Runnable
    {
        public void run()
        {
			JSONUtils.upLoadUrl(mApp, pid, urlName, linkStr);
        }
    }
    
	/**
	 * Plays the typed address without saving it; file_type 5 with user_define_url hands the raw
	 * URL to the player.
	 */
	private void toPlay() {
		urlName = name.getEditableText().toString();
		linkStr = urlText
				.getEditableText().toString();
		if (!StringUtils.isEmpty(urlName) && !StringUtils.isEmpty(linkStr)) {
			Intent intent = new Intent(this, PlayerActivity.class);
			// Resets the application's current link position to 0 before the player starts.
			mApp.setmCurLinkLocation(0);
			intent.putExtra("title", urlName);
			intent.putExtra("file_type", 5);
			intent.putExtra("user_define_url", linkStr);
			startActivity(intent);
			MobclickAgent.onEvent(this, "live_play", urlName);
		} else {
			Toast.makeText(this, "请填写频道名称和播放地址", Toast.LENGTH_SHORT).show();
			mApp.userAddChange = false;
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addurl_toplay:
                toPlay();
                break;
            case R.id.addurl_tosave:
                boolean  flags = getContent();
                // A new entry asks whether to add another, while an edited one shows a toast and
                // returns straight to the previous screen.
                if(flags && isModifacation == false){
                    showDialog();
                }
                if(flags && isModifacation) {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(this, "live_channel_self", urlName);
                    onBackPressed();
                }
                break;
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.wl_addlink_delete:
                // In add mode oldName is empty, so tapping delete does nothing.
                if (!StringUtils.isEmpty(oldName)) {
                    mApp.removeUserAddLink(oldName,oldLink);
                    mApp.userAddChange = true;
					LiveListService.getInstance(mApp).deleteUserAdd(oldName,oldLink);
                    name.setText("");
                    urlText.setText("");
                    Toast.makeText(this, "删除频道成功", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                break;
        }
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
     * "完成" (negative) leaves the screen, and "继续" (positive) clears the fields and stays;
     * isModifacation remains false, so each further save adds a new entry.
     */
    private void showDialog() {
		/*
		 * 完成时返回上一页,继续时清空输入框
		 */
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_NEGATIVE) {
						dialog.dismiss();
				onBackPressed();
                    } else {
                        name.setText("");
                        urlText.setText("");
						dialog.dismiss();
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("已添加成功，是否继续添加");
		builder.setNegativeButton("完成", clickListener);
		builder.setPositiveButton("继续",clickListener);
		AlertDialog dialog = builder.create();
		dialog.show();
    }
	/**
	 * Neither foreground nor background transition needs any work on this screen.
	 */
	@Override
	protected void applicationDidEnterForeground() {

	}

	@Override
	protected void applicationDidEnterBackground() {

	}
}
