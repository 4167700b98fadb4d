/*
 * A dialog for editing the nickname: an input field prefilled through setNickName, with two
 * buttons that report through BaseDialog's setPositive or setNegative.
 */
package com.jalvonex.tpl.sns.user.dia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.ui.base.dia.BaseDialog;

public class ModifyNickNameDialog extends BaseDialog implements View.OnClickListener {

    private EditText etNickName;

    public ModifyNickNameDialog(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dia_modify_nickname, null);
        setContentView(view);

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvSure = view.findViewById(R.id.tvSure);
        etNickName = view.findViewById(R.id.etNickName);

        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    public String getNickName() {
        // The text is trimmed, so "  Tom " gives "Tom" and input of only spaces gives an empty
        // string.
        return etNickName.getText().toString().trim();
    }

    public void setNickName(String nickName) {
        etNickName.setText(nickName);
    }

    @Override
    public void onClick(View v) {
        // tvSure confirms; any other registered click, which is tvCancel, cancels.
        if (v.getId() == R.id.tvSure) {
            setPositive();
        } else {
            setNegative();
        }
    }
}
