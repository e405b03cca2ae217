/*
 * Search box built from an inflated layout with a text field, a clear button and a type label.
 * Tapping the label opens a small popup offering the other search type. Choosing it swaps the
 * label and popup text between 频道 and 节目 and notifies the listener set through
 * setSeachTypeListener. Setup happens in onFinishInflate, so setters that touch the text field
 * work only after the view has been inflated from XML.
 */
package com.elritia.mobiletv.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DensityUtil;

/**
 * 自定义搜索框
 */
public class SearchEditTextView extends RelativeLayout {

	private TextView searchContent;
	private EditText editText;
	private View view;
	private ImageView clearBtn;
	PopupWindow popupWindow;
	private TextView popTextview;
	private SearchType searchTypeListener;

	private static final int CLEAR_INPUT_TXT = 1001;

	private String[] types = { "频道", "节目" };
	/**
	 * Bound to the thread that builds the view, so the clear request runs as a queued message on
	 * the UI thread.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case CLEAR_INPUT_TXT:
				editText.setText("");
				editText.invalidate();
				break;
			}
		}

	};

	public SearchEditTextView(Context context) {
		super(context);
	}

	public SearchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * The mysearch_view layout is inflated into this view. init_widget must run before the
	 * listener setters because they dereference searchContent and clearBtn.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.mysearch_view, this);
		
		// Inflated without a parent so the label can become the popup's content view.
		View popView = LayoutInflater.from(getContext()).inflate(R.layout.search_popview, null);
		popTextview = (TextView) popView.findViewById(R.id.show_searchType);

		init_widget(getContext());
		initPupview();
		addChooseClickListener();
		addOnClearClickListener();

	}

	protected void init_widget(Context context) {
		editText = (EditText) view.findViewById(R.id.search_content);
		searchContent = (TextView) view.findViewById(R.id.showText);
		clearBtn = (ImageView) view.findViewById(R.id.searchContent_clearBtn);
	}

	public void initPupview() {
		// Popup size is 45 by 40 dp, converted to pixels for the screen density.
		popupWindow = new PopupWindow(popTextview, DensityUtil.dip2px(
				getContext(), 45), DensityUtil.dip2px(getContext(), 40));
		// A non-null background lets touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.up_popup_anim);

		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popTextview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup always shows the type that is not selected. Example: label 频道, popup
				// 节目; a tap sets the label to 节目, the popup to 频道 and calls searchProgram.
				if(popTextview.getText().equals("节目")){
					popTextview.setText("频道");
					searchContent.setText("节目");
					if(searchTypeListener != null){
						searchTypeListener.searchProgram();
					}
				}else {
					popTextview.setText("节目");
					searchContent.setText("频道");
					if(searchTypeListener != null){
						searchTypeListener.searchChannel();
					}
				}
				popupWindow.dismiss();
			}
		});
	}

	public void showType(String type) {
		Message msg = handler.obtainMessage();
		msg.obj = type;
		handler.sendMessage(msg);
	}

	public void setOnEditTextClickListener(OnClickListener clickListener) {
		editText.setOnClickListener(clickListener);
	}

	public void setOnEditActionListnener(TextView.OnEditorActionListener actionListener) {
		editText.setOnEditorActionListener(actionListener);
	}

	public void setTextChangedListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	public void addChooseClickListener() {
		searchContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the popup below the label, offset 12 pixels down.
				popupWindow.showAsDropDown(searchContent,0, 12);
			}
		});
	}
	public void setOnEditTextFoucseListener(OnFocusChangeListener  listener) {
	}

	public void addOnClearClickListener() {
		clearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing goes through the handler rather than setting the text directly.
				handler.sendEmptyMessage(CLEAR_INPUT_TXT);
			}
		});
	}
	
	public void setSeachTypeListener(SearchType listener) {
		this.searchTypeListener = listener;
	}
	
	/**
	 * Host callback for the search type chosen in the popup.
	 */
	public interface SearchType {
		void searchChannel();
		void searchProgram();
	}

}
