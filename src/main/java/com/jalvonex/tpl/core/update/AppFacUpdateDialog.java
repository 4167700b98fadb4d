/*
 * Shows a modal message dialog with an optional title, close icon, scrollable message and up to
 * two buttons, keeping at most one on screen through a static instance. The static showDialog
 * methods dismiss any previous dialog, build a new one, fill it through the setDialog* methods and
 * show it; texts are given directly or as resource ids. Views are inflated and looked up in the
 * constructor, so the setters work before show(), while onCreate only attaches the layout at a
 * fixed width. Null or empty text hides the matching view.
 */
package com.jalvonex.tpl.core.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.tpl.core.R;
import com.jalvonex.tpl.core.manager.CoreLogger;
import com.mob.tools.utils.ResHelper;

public class AppFacUpdateDialog extends AlertDialog {

	private static final String TAG = AppFacUpdateDialog.class.getSimpleName();

	private int width;
	private Context context;
	private View view;

	private TextView title;
	private TextView msg;
	private TextView confirm;
	private TextView cancel;
	private LinearLayout bottomLl;
	private RelativeLayout topRl;
	private ImageView close;

	/**
	 * Last dialog made by showDialog, until dismissDialog lets it go; a dialog dismissed otherwise
	 * stays referenced, which is why dismissDialog checks isShowing before acting.
	 */
	private static AppFacUpdateDialog dialog;

	protected AppFacUpdateDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
		super(context, R.style.Dialog_Common);
		this.context = context;
		// Dialog is 70% of the screen width, e.g. 1080px → 756px; onCreate applies it when
		// attaching the content view.
		width = (int) (ResHelper.getScreenWidth(this.context) * 0.7);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);

		view = (LayoutInflater.from(context)).inflate(R.layout.app_fac_update_dialog, null);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		setContentView(view, lp);
	}

	/**
	 * A null or empty title hides the title view; showCloseIcon only ever makes the icon visible
	 * and never hides it.
	 */
	public void setDialogTitle(CharSequence text, boolean showCloseIcon) {
		if (text == null || "".equals(text)) {
			if (title != null) {
				title.setVisibility(View.GONE);
			}
		} else {
			if (title != null) {
				title.setText(text);
			}
		}
		if (showCloseIcon && close != null) {
			close.setVisibility(View.VISIBLE);
		}
	}

	public void setDialogMessage(CharSequence text) {
		if (text == null || "".equals(text)) {
			if (msg != null) {
				msg.setVisibility(View.GONE);
			}
		} else {
			if (msg != null) {
				msg.setText(text);
			}
		}
	}

	/**
	 * The listener is wrapped so a null listener is a no-op, and clicks never dismiss the dialog
	 * by themselves, so the listener must do that if needed. Any whichButton other than
	 * BUTTON_NEGATIVE or BUTTON_POSITIVE is only logged.
	 */
	protected void setDialogButton(int whichButton, CharSequence text, final View.OnClickListener listener) {
		if (text == null || "".equals(text)) {
			switch (whichButton) {
				case DialogInterface.BUTTON_NEGATIVE:
					if (cancel != null) {
						cancel.setVisibility(View.GONE);
					}
					break;
				case DialogInterface.BUTTON_POSITIVE:
					if (confirm != null) {
						confirm.setVisibility(View.GONE);
					}
					break;
				default:
					Log.e(TAG, "Button can not be found. whichButton=" + whichButton);
					break;
			}
		} else {
			switch (whichButton) {
				case DialogInterface.BUTTON_NEGATIVE:
					if (cancel != null) {
						cancel.setText(text);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onClick(v);
								}
							}
						});
					}
					break;
				case DialogInterface.BUTTON_POSITIVE:
					if (confirm != null) {
						confirm.setText(text);
						confirm.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onClick(v);
								}
							}
						});
					}
					break;
				default:
					Log.e(TAG, "Button can not be found. whichButton=" + whichButton);
					break;
			}
		}
	}

	/**
	 * Both texts empty hides the whole button row, and both set puts each text on its own view.
	 * With only one set, the confirm view is hidden and that text and its listener go to the
	 * cancel view, e.g. confirm "OK" with cancel null shows "OK" on the cancel view, running the
	 * confirm listener.
	 */
	public void setDialogButton(String confirmButtonText, View.OnClickListener confirmButtonListener, String cancelButtonText, View.OnClickListener cancelButtonListener) {
		if ((confirmButtonText == null || "".equals(confirmButtonText)) && (cancelButtonText == null || "".equals(cancelButtonText))) {
			if (bottomLl != null) {
				bottomLl.setVisibility(View.GONE);
			}
		} else if ((confirmButtonText != null && !"".equals(confirmButtonText)) && (cancelButtonText != null && !"".equals(cancelButtonText))) {
			setDialogButton(DialogInterface.BUTTON_POSITIVE, confirmButtonText, confirmButtonListener);
			setDialogButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, cancelButtonListener);
		} else {
			setDialogButton(DialogInterface.BUTTON_POSITIVE, null, null);
			if (confirmButtonText != null && !"".equals(confirmButtonText)) {
				setDialogButton(DialogInterface.BUTTON_NEGATIVE, confirmButtonText, confirmButtonListener);
			} else {
				setDialogButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, cancelButtonListener);
			}
		}
	}

	private void initView() {
		// 初始化控件对象
		title = (TextView) view.findViewById(R.id.common_dialog_title_tv);
		close = (ImageView) view.findViewById(R.id.common_dialog_close_iv);
		msg = (TextView) view.findViewById(R.id.common_dialog_message_tv);
		// Lets long messages scroll inside the text view instead of growing the dialog.
		msg.setMovementMethod(ScrollingMovementMethod.getInstance());
		confirm = (TextView) view.findViewById(R.id.common_dialog_confirm_tv);
		cancel = (TextView) view.findViewById(R.id.common_dialog_cancel_tv);
		bottomLl = (LinearLayout) view.findViewById(R.id.common_dialog_bottom_ll);
		topRl = (RelativeLayout) view.findViewById(R.id.common_dialog_top_rl);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through the static dismissDialog, which acts on whichever dialog
					// showDialog created last.
					dismissDialog();
				}
			});
		}
	}

	public static void showDialog(Context context, String title, String message, String confirmButtonText, View.OnClickListener confirmButtonListener, String cancelButtonText, View.OnClickListener cancelButtonListener, boolean cancelable, boolean canceledOnTouchOutside, boolean showCloseIcon) {
		// Any dialog still showing is dismissed first so only one exists at a time.
		dismissDialog();
		dialog = new AppFacUpdateDialog(context, cancelable, canceledOnTouchOutside);
		dialog.setDialogTitle(title, showCloseIcon);
		dialog.setDialogMessage(message);
		dialog.setDialogButton(confirmButtonText, confirmButtonListener, cancelButtonText, cancelButtonListener);
		dialog.show();
	}

	public static void showDialog(Context context, int titleResId, int msgResId, int confirmButtonResId, View.OnClickListener confirmButtonListener, int cancelButtonResId, View.OnClickListener cancelButtonListener, boolean cancelable, boolean canceledOnTouchOutside, boolean showCloseIcon) {
		// Same as the next overload with no dismiss listener.
		showDialog(context, titleResId, msgResId, confirmButtonResId, confirmButtonListener, cancelButtonResId, cancelButtonListener, cancelable, canceledOnTouchOutside, showCloseIcon, null);
	}

	public static void showDialog(Context context, int titleResId, int msgResId, int confirmButtonResId, View.OnClickListener confirmButtonListener, int cancelButtonResId, View.OnClickListener cancelButtonListener, boolean cancelable, boolean canceledOnTouchOutside, boolean showCloseIcon, DialogInterface.OnDismissListener dismissListener) {
		dismissDialog();
		dialog = new AppFacUpdateDialog(context, cancelable, canceledOnTouchOutside);
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}

		String title = null;
		// Ids of 0 or below mean no title; a missing resource is logged and also treated as no
		// title, which hides the view.
		if (titleResId > 0) {
			try {
				title = context.getResources().getString(titleResId);
			} catch (Resources.NotFoundException e) {
				CoreLogger.getInstance().warn(e, "[AppFacCore][%s][%s] ==>%s", TAG, "showDialog", "Resource not found. resId=" + titleResId);
			}
		}
		dialog.setDialogTitle(title, showCloseIcon);

		String message = null;
		if (msgResId > 0) {
			try {
				message = context.getResources().getString(msgResId);
			} catch (Resources.NotFoundException e) {
				CoreLogger.getInstance().warn(e, "[AppFacCore][%s][%s] ==>%s", TAG, "showDialog", "Resource not found. resId=" + msgResId);
			}
		}
		dialog.setDialogMessage(message);

		String confirmButtonText = null;
		String cancelButtonText = null;
		// Both button lookups share one try: if the confirm id is missing, the cancel text stays
		// null too, while a missing cancel id keeps the confirm text already read.
		try {
			confirmButtonText = confirmButtonResId > 0 ? context.getResources().getString(confirmButtonResId) : null;
			cancelButtonText = cancelButtonResId > 0 ? context.getResources().getString(cancelButtonResId) : null;
		} catch (Resources.NotFoundException e) {
			CoreLogger.getInstance().warn(e, "[AppFacCore][%s][%s] ==>%s", TAG, "showDialog", "Resource not found.");
		}
		dialog.setDialogButton(confirmButtonText, confirmButtonListener, cancelButtonText, cancelButtonListener);
		dialog.show();
	}

	public static void dismissDialog() {
		// Any failure while dismissing is logged and swallowed, so showDialog always goes on to
		// build the next dialog.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Throwable t) {
			CoreLogger.getInstance().error(t);
		}
		dialog = null;
	}

	/**
	 * Sets the cancel text directly, without setDialogButton's empty-text handling or null check;
	 * a failed resource lookup is not caught here.
	 */
	public void setCancel(int resId) {
		cancel.setText(context.getResources().getString(resId));
	}
}
