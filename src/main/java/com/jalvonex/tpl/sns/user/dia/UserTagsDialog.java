/*
 * A label editor built on a TagView. Construction fetches the labels through SnsDataApi. On
 * success they are cached; on failure the cached copy is used. Either way, the label names fill
 * the TagView. Sure is disabled while the change count is zero, and a tip appears when the TagView
 * reports going over its limit. The caller seeds the selection with setSelectTags, reads
 * getSelectTags after a positive result, and the window is widened to 70% of the display on show.
 */
package com.jalvonex.tpl.sns.user.dia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.biz.SnsCache;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.jalvonex.tpl.sns.common.bean.Label;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;
import com.jalvonex.tpl.sns.component.TagView;
import com.mob.ums.OperationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 标签编辑对话框
 */
public class UserTagsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shared by init, the fetch callbacks and the selection accessors, so it must be assigned
     * before getTags runs.
     */
    private TagView tagView;

    public UserTagsDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dia_user_tags,null);
        setContentView(view);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        final TextView tvSure = view.findViewById(R.id.tvSure);
        final TextView tvTip = view.findViewById(R.id.tvTip);
        tagView = view.findViewById(R.id.tagView);

        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);


        tagView.setOnChangeListener(new TagView.OnChangeListener() {
            @Override
            public void onChange(int count) {
                // A count of 0 or less disables Sure, and 1 to 10 enables it and hides the tip.
                // Above 10 neither branch runs, so Sure keeps its last state, for example 11
                // leaves it enabled. The tip is shown only by onChangeOver.
                if (count <= 0) {
                    tvSure.setEnabled(false);
                }else if(count<=10){
                    tvSure.setEnabled(true);
                    tvTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChangeOver() {
                tvTip.setVisibility(View.VISIBLE);
            }
        });
        // Called last in init, after tagView and the listener are in place, because both fetch
        // callbacks write into tagView.
        getTags();
    }

    private void getTags(){
        SnsDataApi.getLabels(new OperationCallback<ArrayList<Label>>() {




            @Override
            public void onSuccess(ArrayList<Label> labels) {
                super.onSuccess(labels);
                // A null list is neither cached nor shown, and the TagView keeps whatever data it
                // already had.
                if (labels!=null){
                    SnsCache.saveLabels(labels);
                    ArrayList<String> names = new ArrayList<String>();
                    for (Label label : labels){
                        names.add(label.label_name.get());
                    }
                    tagView.setDatas(names);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                super.onFailed(throwable);

                ArrayList<String> names = new ArrayList<String>();
                // On failure, shows the labels most recently saved by a successful fetch.
                for (Label label : SnsCache.loadLabels()){
                    names.add(label.label_name.get());
                }
                tagView.setDatas(names);
            }
        });
    }


    public void setSelectTags(List<String> options){
        // A null argument means no preselected tags.
        if(options==null){
            options = new ArrayList<>();
        }
        tagView.setSelectDatas(options);
    }

    public ArrayList<String> getSelectTags(){
        return tagView.getSelectDatas();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancel:
                setNegative();
                break;
            case R.id.tvSure:
                setPositive();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // 70% of the display width, for example 1080px gives 756px, applied after super.show().
        int w = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth()*0.7);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = w;
        getWindow().setAttributes(layoutParams);
    }


}
