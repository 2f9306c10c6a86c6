/*
 * Builds a themed dialog on the custom_dialog layout. Builder collects a title, a message and each
 * button's text and listener; create() inflates the layout, fills the two text views and wires or
 * hides each button. Setters return the builder so calls chain, and the resource-id overloads
 * resolve their strings through the builder's context when called. Values are read only in
 * create(), so setters called afterwards leave an already created dialog unchanged.
 */
package com.daltevo.edu.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltevo.edu.R;

/**
 * The app's dialog: a title, a message and up to two buttons on the custom_dialog layout.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every setter stores into these fields; nothing reaches the view until create().
	 */
	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * Resolves the string resource now and delegates to the String overload, so both forms end
		 * in the same field.
		 */
		public Builder setTitle(int title) {
			return setTitle(mContext.getString(title));
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(mContext.getString(message));
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// The dialog style theme is applied here, before any content is set.
			CustomDialog dialog = new CustomDialog(mContext, R.style.dialog);
			// Inflated without a parent, so the layout's root params don't take part;
			// setContentView then gives the dialog its content.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(mTitle);
			((TextView) layout.findViewById(R.id.message)).setText(mMessage);
			// Each button carries its DialogInterface code, so one listener can serve both and
			// tell positive from negative.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), mPositiveText,
					mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), mNegativeText,
					mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** A button without text is hidden; a click hands the dialog and the button's code on. */
		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose text was never set is removed from the layout and gets no click
			// listener.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the listener runs on a click; any dismissing of the dialog is left to
					// it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
