/*
 * A gender picker that offers female and male. The chosen option is tinted with the primary colour
 * and the other is grey. Tapping an option calls setGender, which updates the selection and the
 * highlight without closing the dialog. Sure and Cancel close through setPositive and setNegative,
 * and the caller then reads getGender(). Callers set the starting value with setGender; before
 * that, neither option is highlighted and getGender() returns null.
 */
package com.jalvonex.tpl.sns.user.dia;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;
import com.mob.ums.datatype.Gender;

public class GenderDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvFemale;

    private TextView tvMale;

    /**
     * Holds only Female or Male once setGender has run, because of the normalisation below.
     */
    private Gender gender;

    public GenderDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dia_gender,null);
        setContentView(view);

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvSure = view.findViewById(R.id.tvSure);
        tvFemale = view.findViewById(R.id.tvFemale);
        tvMale = view.findViewById(R.id.tvMale);

        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        tvFemale.setOnClickListener(this);
        tvMale.setOnClickListener(this);
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
        // Both null and Secret become Male, so the dialog never reports Secret. For example,
        // setGender(null) highlights Male and getGender() returns Male.
        if (this.gender==null||this.gender == Gender.Secret.INSTANCE){
            this.gender = Gender.Male.INSTANCE;
        }


        // Context.getColor is available from API 23 (M); older versions read the colour through
        // Resources. Both branches do the same thing: grey out both options, then tint the
        // selected one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        tvFemale.setTextColor(getContext().getColor(R.color.grey));
        tvMale.setTextColor(getContext().getColor(R.color.grey));
        if(this.gender==Gender.Female.INSTANCE){
            tvFemale.setTextColor(getContext().getColor(R.color.colorPrimary));
        }else if(this.gender==Gender.Male.INSTANCE){
            tvMale.setTextColor(getContext().getColor(R.color.colorPrimary));
        }
        }else {
            tvFemale.setTextColor(getContext().getResources().getColor(R.color.grey));
            tvMale.setTextColor(getContext().getResources().getColor(R.color.grey));
            if(this.gender==Gender.Female.INSTANCE){
                tvFemale.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            }else if(this.gender==Gender.Male.INSTANCE){
                tvMale.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            }
        }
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
            // Choosing an option only changes the selection; the result is confirmed only through
            // tvSure.
            case R.id.tvFemale:
                setGender(Gender.Female.INSTANCE);
                break;
            case R.id.tvMale:
                setGender(Gender.Male.INSTANCE);
                break;
        }
    }
}
