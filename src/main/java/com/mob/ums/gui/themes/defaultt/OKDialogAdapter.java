/*
 * Builds a one-button prompt dialog in code. It is a vertical LinearLayout holding a bold title, a
 * message of at most two lines, a 1dp divider and a full-width confirm button, all sized from dip
 * values converted to pixels. init reads the title, message, button text and no-padding flag from
 * the dialog and keeps the three TextViews in fields. Tapping the button only dismisses the
 * dialog.
 */
package com.mob.ums.gui.themes.defaultt;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.tools.utils.ResHelper;
import com.mob.ums.gui.pages.dialog.OKDialog;

public class OKDialogAdapter extends DefaultDialogAdapter<OKDialog> {

	private TextView tvTitle;
	private TextView tvMessage;
	private TextView tvOK;

	@Override
	public void init(final OKDialog dialog) {
		Context activity = dialog.getContext();
		LinearLayout llRoot = new LinearLayout(activity);
		llRoot.setBackgroundResource(ResHelper.getBitmapRes(activity, "umssdk_default_dialog_prompt"));
		llRoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(llRoot, params);
		
		// 标题
		tvTitle = new TextView(activity);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(0xff111111);
		tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tvTitle.setText(dialog.getTitle());
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ResHelper.dipToPx(activity, 25));
		// This 13dp pixel value is reused three times: as the title's top margin, as the message's
		// bottom margin, and as the message's text size in pixels.
		int padding13 = ResHelper.dipToPx(activity, 13);
		params.topMargin = padding13;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		llRoot.addView(tvTitle, params);
		
		// 内容
		tvMessage = new TextView(activity);
		// Unless the dialog asks for no padding, 50dp on each side narrows the message, so long
		// text wraps sooner within its two lines and fixed 40dp height.
		if (!dialog.isNoPadding()) {
			int padding50 = ResHelper.dipToPx(activity, 50);
			tvMessage.setPadding(padding50, 0, padding50, 0);
		}
		// COMPLEX_UNIT_PX makes this a fixed 13dp size, so unlike the title's 18sp it ignores the
		// user's font scale.
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding13);
		tvMessage.setTextColor(0xff000000);
		tvMessage.setMaxLines(2);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setText(dialog.getMessage());
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ResHelper.dipToPx(activity, 40));
		params.bottomMargin = padding13;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		llRoot.addView(tvMessage, params);
		
		View vDiv = new View(activity);
		vDiv.setBackgroundColor(0x7f979797);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ResHelper.dipToPx(activity, 1));
		llRoot.addView(vDiv, params);
		
		tvOK = new TextView(activity);
		tvOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResHelper.dipToPx(activity, 18));
		tvOK.setTextColor(0xffc4554c);
		tvOK.setGravity(Gravity.CENTER);
		tvOK.setBackgroundResource(ResHelper.getBitmapRes(activity, "umssdk_default_dialog_button"));
		String button = dialog.getButton();
		// Null or empty button text falls back to the "umssdk_default_confirm" string resource.
		if (TextUtils.isEmpty(button)) {
			tvOK.setText(ResHelper.getStringRes(activity, "umssdk_default_confirm"));
		} else {
			tvOK.setText(button);
		}
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ResHelper.dipToPx(activity, 43));
		llRoot.addView(tvOK, params);
		
		// 事件处理
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
