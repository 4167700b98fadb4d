/*
 * Dialog for choosing one of three gender filters. Tapping a girl, boy or all label stores that
 * choice in filter and recolors the labels so that only the chosen one shows the selected color.
 * Confirm reports the stored filter to the listener given to the constructor, and cancel reports
 * -1; both then dismiss. The constructor builds the view at once, so setSelect can be called right
 * after construction to preset a choice.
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
 *  性别切换弹框
 */
public class GenderChangeDailog extends Dialog {
    public static final String GENDERCHANGE="genderchange";
    /**
     * Codes 0, 1 and 2 are what confirm passes as the listener's which argument; cancel's -1 stays
     * distinct from all three.
     */
    public static final int FITERGIRL=0;
    public static final int FITERBOY=1;
    public static final int FITERALL=2;


    private TextView txtCancel;
    private TextView txtConfirm;
    private TextView txtGirl;
    private TextView txtBoy;
    private TextView txtAll;
    /**
     * Starts as the girl filter, but no label shows the selected color until setSelect runs.
     */
    private int filter=FITERGIRL;
    private DialogInterface.OnClickListener dialogOnClick;

    /**
     * The listener may be null; both buttons check it before calling it.
     */
    public GenderChangeDailog(@NonNull Context context,DialogInterface.OnClickListener listener) {
        super(context, R.style.DialogStyle);
        this.dialogOnClick=listener;
        init(context);
    }

    private void init(Context context) {
        View view=LayoutInflater.from(context).inflate(R.layout.dailogframe,null);
        setContentView(view);
        txtCancel=(TextView)view.findViewById(R.id.txtCancel);
        txtConfirm=(TextView)view.findViewById(R.id.txtConfirm);
        txtGirl=(TextView)view.findViewById(R.id.txtGirl);
        txtBoy=(TextView)view.findViewById(R.id.txtBoy);
        txtAll=(TextView)view.findViewById(R.id.txtAll);
        // A single listener is shared by the three labels, which it tells apart by view id.
        clickFilter=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.txtGirl){
                    setSelect(FITERGIRL);
                }else if(v.getId()==R.id.txtBoy){
                    setSelect(FITERBOY);
                }else if(v.getId()==R.id.txtAll){
                    setSelect(FITERALL);
                }
            }
        };
        txtGirl.setOnClickListener(clickFilter);
        txtBoy.setOnClickListener(clickFilter);
        txtAll.setOnClickListener(clickFilter);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogOnClick!=null){
                    // The dialog argument is always null here, so listeners must rely on the which
                    // value alone; -1 means cancelled.
                    dialogOnClick.onClick(null,-1);
                }
                dismiss();
            }
        });

        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogOnClick!=null){
                    // Passes the last value given to setSelect, or the initial girl filter if none
                    // was chosen.
                    dialogOnClick.onClick(null,filter);
                }
                dismiss();
            }
        });

    }

    private View.OnClickListener clickFilter;

    private void setDefault(){
        // All three labels are reset first, so at most one keeps the selected color.
        txtGirl.setTextColor(getContext().getResources().getColor(R.color.unselect));
        txtBoy.setTextColor(getContext().getResources().getColor(R.color.unselect));
        txtAll.setTextColor(getContext().getResources().getColor(R.color.unselect));
    }

    public  void setSelect(int index){
        filter=index;
        setDefault();
        // An index outside 0 to 2 still becomes the filter value but leaves every label
        // unselected.
        if(index==FITERALL){
            txtAll.setTextColor(getContext().getResources().getColor(R.color.selected));
        }else if(index==FITERBOY){
            txtBoy.setTextColor(getContext().getResources().getColor(R.color.selected));
        }else if(index==FITERGIRL){
            txtGirl.setTextColor(getContext().getResources().getColor(R.color.selected));
        }
    }



}
