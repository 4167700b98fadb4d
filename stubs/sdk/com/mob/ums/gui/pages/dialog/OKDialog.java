/*
 * Stand-in for UMSSDK GUI's com.mob.ums.gui.pages.dialog.OKDialog: a prompt with a title, a message
 * and one button, whose views the theme's adapter builds. Made by its Builder.
 */
package com.mob.ums.gui.pages.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.mob.ums.gui.themes.defaultt.DefaultTheme;

public class OKDialog extends Dialog {
	private final DefaultTheme theme;
	private CharSequence title;
	private CharSequence message;
	private String button;

	private OKDialog(Context context, DefaultTheme theme) {
		super(context);
		this.theme = theme;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theme.getDialogAdapter(OKDialog.class).init(this);
	}

	public CharSequence getTitle() {
		return title;
	}

	public CharSequence getMessage() {
		return message;
	}

	public String getButton() {
		return button;
	}

	public boolean isNoPadding() {
		return false;
	}

	public static class Builder {
		private final OKDialog dialog;

		public Builder(Context context, DefaultTheme theme) {
			dialog = new OKDialog(context, theme);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		public Builder setTitle(CharSequence title) {
			dialog.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			dialog.message = message;
			return this;
		}

		public Builder setButton(String button) {
			dialog.button = button;
			return this;
		}

		public OKDialog show() {
			dialog.show();
			return dialog;
		}
	}
}
