/*
 * Builds app-styled dialogs. The Builder collects a title, a message and two button labels with
 * listeners. create picks a layout by style number, fills whichever of those views the layout has,
 * and forwards button clicks to the listeners.
 */
package com.valnenix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.ebook.R;

/**
 * App-styled dialog built with CustomDialog.Builder. The buttons do not close the dialog: each
 * listener gets the dialog and dismisses it when it is done.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Set only by create for styles 3 and 4; other styles leave the previous value in place.
		 */
		private EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Input box of the last dialog created with style 3 or 4.
		 */
		public EditText getEditText() {
			return editText;
		}

		/**
		 * style 0: title and two choices (positive "手机相册", negative "拍照"); 1: title, message,
		 * one button; 2: title, message, two buttons; 3: title, number input, two buttons; 4: title,
		 * text input, two buttons; 5: "回复成功" notice; 6: "发表成功" notice (5 and 6 have no
		 * buttons: the caller dismisses them).
		 */
		public CustomDialog create(int style) {
			int layoutRes;
			// Any style outside 0 to 4, not only 5 and 6, falls through to the reply layout.
			switch (style) {
			case 0:
				layoutRes = R.layout.dialog_photo_entry;
				break;
			case 1:
				layoutRes = R.layout.dialog_single_layout;
				break;
			case 2:
				layoutRes = R.layout.dialog_normal_layout;
				break;
			case 3:
			case 4:
				layoutRes = R.layout.dialog_et_layout;
				break;
			default:
				layoutRes = R.layout.dialog_reply_layout;
				// The default is written into the builder, so later create calls on the same
				// builder keep that message.
				if (message == null) {
					message = style == 5 ? "回复成功" : "发表成功";
				}
				break;
			}
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			// Inflated with no parent; the dialog's content view becomes its root.
			View layout = LayoutInflater.from(context).inflate(layoutRes, null);
			setText(layout.findViewById(R.id.title), title);
			setText(layout.findViewById(R.id.message), message);
			// A null button label hides that button; its click is still forwarded with
			// BUTTON_POSITIVE or BUTTON_NEGATIVE as which.
			setButton(dialog, layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			if (style == 3 || style == 4) {
				editText = (EditText) layout.findViewById(R.id.etmessage);
				if (style == 3) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					editText.setHint("请输入50的倍数");
				} else {
					editText.setHint("请输入分组名称");
				}
			}
			// Not shown here; the caller calls show on the returned dialog.
			dialog.setContentView(layout);
			return dialog;
		}

		private static void setText(View view, String text) {
			// A layout without this id is skipped, so styles can omit the title, message or
			// buttons.
			if (view == null) {
				return;
			}
			// Null text hides the view; otherwise the view is cast to TextView, so ids used here
			// must be TextViews or subclasses.
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				((TextView) view).setText(text);
			}
		}

		private static void setButton(final CustomDialog dialog, View view, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (view == null) {
				return;
			}
			setText(view, text);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without a listener the click does nothing and the dialog stays open.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
