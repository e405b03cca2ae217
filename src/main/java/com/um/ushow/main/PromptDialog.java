/*
 * Centred message dialog with two buttons whose text and callbacks map onto AlertDialog's negative
 * (left) and positive (right) buttons. The constructor inflates contentView, so BaseDialog.show()
 * installs it, and a pre-draw listener on the message view chooses its text alignment once per
 * message. A click dismisses first, then the matching listener runs 310 ms later through the
 * inherited Handler; show() re-applies the stored message and makes the dialog non-cancelable.
 */
package com.um.ushow.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.library.youshow.R;

public final class PromptDialog extends BaseDialog {

	private TextView messageView = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private CharSequence message = null;

	protected DialogInterface.OnClickListener leftListener = null;
	protected DialogInterface.OnClickListener rightListener = null;

	private boolean adjustFinish = false;

	public PromptDialog(Context context, CharSequence messageText, boolean cancelable) {
		super(context);

		this.message = messageText;

		PromptDialog mDialog = this;
		contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_prompt, null);
		messageView = (TextView) contentView.findViewById(R.id.text_view);
		contentView.findViewById(R.id.text_title);
		// The listener fires before every draw, but adjustGravity measures only when adjustFinish
		// is false, which setMessageText resets.
		messageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mDialog.adjustGravity();
				return true;
			}
		});

		leftButton = (Button) contentView.findViewById(R.id.left_btn);
		rightButton = (Button) contentView.findViewById(R.id.right_btn);

		// Alpha 100 of 255 makes both button backgrounds partly transparent.
		leftButton.getBackground().setAlpha(100);
		rightButton.getBackground().setAlpha(100);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		
		setMessageText(this.message);
	}
	
	public final void setButtonTexts(String lText, String rText){
        leftButton.setText(lText);
        rightButton.setText(rText);
    }

	private void setMessageText(CharSequence messageText) {
		adjustFinish = false;

		messageView.setText(messageText);
	}
	
    public final void setButtonColors(boolean whiteButton) 
    {
		ColorStateList csl = (ColorStateList)getContext().getResources().getColorStateList(R.drawable.btn_selector);
		rightButton.setTextColor(csl);
		ColorStateList cslc = (ColorStateList)getContext().getResources().getColorStateList(R.drawable.btn_cancel_selector);
		leftButton.setTextColor(cslc);
    }

	/**
	 * Compares the message's single-line width, measured with a Paint at the view's text size,
	 * with the view's inner width; e.g. a 600 px view with 20 px padding each side leaves 560 px,
	 * so 300 px of text is centred, while 800 px of text, which wraps, is left-aligned and
	 * vertically centred.
	 */
	protected final void adjustGravity() {
		if (adjustFinish == false) {
			adjustFinish = true;

			Paint paintUt = new Paint();
			paintUt.setTextSize(messageView.getTextSize());
			float txtWidth = paintUt.measureText(messageView.getText().toString());	//文本宽度

			float width = messageView.getWidth() - messageView.getPaddingLeft() - messageView.getPaddingRight();

			if (txtWidth < width) {
				messageView.setGravity(Gravity.CENTER);
			}
			else {
				messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
		}
	}

	@Override
	public final void setButton(int whichButton, CharSequence text, OnClickListener listener) {
		if (whichButton == BUTTON_NEGATIVE) {
			leftButton.setText(text);
			leftListener = listener;
		}
		else if (whichButton == BUTTON_POSITIVE) {
			rightButton.setText(text);
			rightListener = listener;
		}
		else {
			super.setButton(whichButton, text, listener);
		}
	}

	@Override
	public final Button getButton(int whichButton) {
		if (whichButton == BUTTON_NEGATIVE) {
			return leftButton;
		}
		else if (whichButton == BUTTON_POSITIVE) {
			return rightButton;
		}
		else {
			return super.getButton(whichButton);
		}
	}

	@Override
	public final void setMessage(CharSequence messageText) {
		message = messageText;

		messageView.setText(messageText);
	}

	public final void setLeftListener(OnClickListener listener) {
		leftListener = listener;
	}

	public final void setRightListener(OnClickListener listener) {
		rightListener = listener;
		// A null listener hides the right button, leaving only the left one.
		if(rightListener != null){
			rightButton.setVisibility(View.VISIBLE);
		}else{
			rightButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void show() {
		super.show();

		setMessageText(message);	//保存之前解析的文本消息，防止丢失
		// Runs after super.show(), so it overrides the cancelable setting BaseDialog.show()
		// applies.
		setCancelable(false);
	}

	@Override
	public final void onClick(final View v) {
		// dismiss() clears contentView, so clicks arriving afterwards are ignored; the listener is
		// called with the button's view id as its which argument.
		if (contentView != null) {
			dismiss();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (v.getId() == R.id.left_btn) {
						if (leftListener != null) {
							leftListener.onClick(PromptDialog.this, R.id.left_btn);
						}
					}
					else if (v.getId() == R.id.right_btn) {
						if (rightListener != null) {
							rightListener.onClick(PromptDialog.this, R.id.right_btn);
						}
					}
				}
			}, 310);
		}
	}
}
