/*
 * Bottom-anchored loading dialog with a message, a spinning small image, a percent label and two
 * buttons. It inflates its own loadingView but never sets BaseDialog's contentView, so
 * BaseDialog.show() adds no layout and show() here installs loadingView at full screen width and
 * starts the spin animation. Button clicks are handled 310 ms later through the inherited Handler,
 * and the back key cancels the dialog in mode 1.
 */
package com.um.ushow.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.youshow.R;

public final class LoadingDialog extends BaseDialog {

	private View loadingView = null;
	private TextView messageView = null;
	private Button leftButton;
	private Button rightButton;
	private Context context2;

	private DialogInterface.OnClickListener cancelListener = null;
	protected DialogInterface.OnClickListener leftListener = null;
	protected DialogInterface.OnClickListener rightListener = null;
	
	private View smallLoadingView;
	private TextView smallMessageView;
	/*
	 * 返回键模式：为1时按返回键关闭对话框，其他值交由默认处理
	 */
	private int backKeyMode = 1;

	public LoadingDialog(Context context, String messageText) {
		super(context);

		// Bottom gravity overrides the centred gravity BaseDialog sets.
		getWindow().setGravity(Gravity.BOTTOM);
		context2 = this.context;
		this.setMessage(messageText);

		loadingView = LayoutInflater.from(context2).inflate(R.layout.dialog_loading, null);
		messageView = (TextView) loadingView.findViewById(R.id.text_view);

		leftButton = (Button) loadingView.findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);

		rightButton = (Button) loadingView.findViewById(R.id.right_btn);
		rightButton.setOnClickListener(this);

		smallLoadingView  =  loadingView.findViewById(R.id.loading_small);
		// smallMessageView and smallImageView are looked up inside the loading_small subview, not
		// directly in loadingView.
		smallMessageView  = (TextView) smallLoadingView.findViewById(R.id.loading_small_text);
		smallImageView = (ImageView) smallLoadingView.findViewById(R.id.loading_small_img);
		this.setMessageText(messageText);
		setCancelable(false);
	}
	
	private ImageView smallImageView;

	public final void setMessageText(String messageText) {
		if (messageView != null) {
			messageView.setText(messageText);
			messageView.invalidate();
		}
	}
	
	/**
	 * Writes the percentage as text, e.g. 42 becomes "42%"; no range check is made.
	 */
	public final void setProgress(int percent) {
		if (smallMessageView != null) {
			smallMessageView.setText(percent + "%");
			smallMessageView.invalidate();
		}
	}

	public final void setRightButtonText(String strButtonText)
	{
		rightButton.setText(strButtonText);
	}

	@Override
	public final void show() {
		super.show();

		int screenWidth = ((WindowManager) context2.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		
		// 构造主布局
		ViewGroup.LayoutParams params;

		params = new ViewGroup.LayoutParams(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setContentView(loadingView, params);
		loadingView.setPadding(0, 0, 0, 0);
		// The animation restarts on every show() call.
		smallImageView.startAnimation(AnimationUtils.loadAnimation(context2, R.anim.dialog_loading)); 
	}

	/** Handle the back key */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in mode 1 cancels the dialog and calls the back listener with which=0, yet still
		// returns false; any other key, or back in another mode, goes to the default handling.
		boolean consume = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(backKeyMode == 1){
					cancel();
	
					if (cancelListener != null) {
						cancelListener.onClick(this, 0);
					}
					break;
				}
				// 其他模式落入默认处理

			default:
				consume = super.onKeyDown(keyCode, event);
		}

		return consume;
	}
	
	public final void setBackKeyMode(int backKeyMode){
		this.backKeyMode = backKeyMode;
	}

	/**
	 * The back listener runs only in back-key mode 1, after cancel().
	 */
	public final void setOnBackListener(OnClickListener listener) {
		cancelListener = listener;
	}

	public final void setOnLeftClickListener(OnClickListener listener) {
		leftListener = listener;
	}

	public final void setOnRightClickListener(OnClickListener listener) {
		rightListener = listener;
	}

	@Override
	public final void dismiss() {		
		try {
			// Dismissing is skipped while the owning Activity is finishing, and any exception from
			// dismissal is swallowed.
			if(context2 != null && context2 instanceof Activity) {
				Activity act2 =  ((Activity)context2);
				if(act2.isFinishing() != true) {
					super.dismiss();
				}
			} else {
				super.dismiss();
			}
		} catch(Exception e) {

		}
	}

	@Override
	public final void onClick(final View v) {
		if (loadingView != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The left button acts only when a left listener is set: it stops the
					// animation and dismisses before calling back; the right button calls its
					// listener and leaves the dialog open.
					if (v.getId() == R.id.left_btn) {
						
						if (leftListener != null) {
							smallImageView.clearAnimation();
							dismiss();
							leftListener.onClick(LoadingDialog.this, R.id.left_btn);
						}
					}
					else if (v.getId() == R.id.right_btn) {
						if (rightListener != null) {
							rightListener.onClick(LoadingDialog.this, R.id.right_btn);
						}
					}
				}
			}, 310);
		}
	}
}
