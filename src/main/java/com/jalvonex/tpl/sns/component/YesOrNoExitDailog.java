/*
 * Shows a message with cancel and confirm buttons in a dialog built on R.style.DialogStyle. Each
 * button calls the supplied DialogInterface.OnClickListener and then dismisses the dialog.
 */
package com.jalvonex.tpl.sns.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;

/**
 * 弹框
 */
public class YesOrNoExitDailog extends Dialog {

	private TextView txtCancel;
	private TextView txtConfirm;

	private DialogInterface.OnClickListener dialogOnClick;




	private View.OnClickListener clickFilter;


	private String msg;
	
	/**
	 * Constructor
	 *
	 * @param context
	 */
	public YesOrNoExitDailog(@NonNull Context context,String msg, DialogInterface.OnClickListener clickListener) {
		super(context, R.style.DialogStyle);
		this.dialogOnClick=clickListener;
		// msg has to be assigned before init runs, because init copies it into txtMessage.
		this.msg=msg;
		init(context);
	}



	/**
	 * 初始化
	 */
	private void init(Context context) {
		// Inflated with no parent; setContentView then attaches the layout to the dialog.
		View layout = LayoutInflater.from(context).inflate(R.layout.dailogyesno, null);
		setContentView(layout);

		txtCancel=(TextView) layout.findViewById(R.id.txtCancel);
		txtConfirm=(TextView) layout.findViewById(R.id.txtConfirm);
		TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
		txtMessage.setText(msg);



		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialogOnClick!=null){
					// The listener is passed a null dialog and -1 for cancel or 1 for confirm, so
					// handlers must compare which against these values directly. The listener runs
					// before dismiss, while the dialog is still showing.
					dialogOnClick.onClick(null,-1);
				}
				dismiss();
			}
		});

		txtConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialogOnClick!=null){
					dialogOnClick.onClick(null,1);
				}
				dismiss();
			}
		});


	}







}
