/*
 * Lets the user choose a refund type (voluntary or involuntary), a specific reason and an optional
 * remark, then hands the choice to an OnReasonSelectedListener. getLayoutId and initViews supply
 * the layout and bind its views for BaseDialogFragment, and onViewCreated then wires the radio and
 * click listeners. The radio listeners keep reasonType and reasonText current, and onClick reads
 * them on confirm. Involuntary refunds go through a confirmation dialog and need a remark for one
 * reason; voluntary ones are delivered at once.
 */
package net.brinetia.fzair.my.order.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.custom.ConfirmDialog;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseDialogFragment;
import net.brinetia.fzair.util.ToastUtil;

/**
 * 退票原因选择
 */
public class SelectRefundReasonDialog extends BaseDialogFragment implements
        View.OnClickListener {

    private RelativeLayout titleLayout;
    private ImageView backImage;
    private TextView titleText;
    private RadioGroup typeGroup;
    private RadioButton voluntaryRadio;
    private RadioButton involuntaryRadio;
    private RadioGroup voluntaryGroup;
    private RadioButton reason1Radio;
    private RadioButton reason2Radio;
    private RadioButton reason3Radio;
    private RadioGroup involuntaryGroup;
    private RadioButton reason4Radio;
    private EditText remarkEdit;
    private Button confirmButton;
    /**
     * reasonType is "UNCONSTRAINT" for voluntary and "CONSTRAINT" for involuntary; reasonText is
     * the label of the chosen radio button, so it follows the layout's strings.
     */
    private String reasonType;
    private String reasonText;
    private OnReasonSelectedListener reasonListener;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_select_refund_reason;
    }

    @Override
    protected void initViews(View view) {
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        backImage = (ImageView) view.findViewById(R.id.img_return);
        titleText = (TextView) view.findViewById(R.id.tv_top_middle_title);
        typeGroup = (RadioGroup) view.findViewById(R.id.rg_type);
        voluntaryRadio = (RadioButton) view.findViewById(R.id.rb_voluntary);
        involuntaryRadio = (RadioButton) view.findViewById(R.id.rb_involuntary);
        voluntaryGroup = (RadioGroup) view.findViewById(R.id.rg_voluntary);
        reason1Radio = (RadioButton) view.findViewById(R.id.rb_reason1);
        reason2Radio = (RadioButton) view.findViewById(R.id.rb_reason2);
        involuntaryGroup = (RadioGroup) view.findViewById(R.id.rg_involuntary);
        reason3Radio = (RadioButton) view.findViewById(R.id.rb_reason3);
        reason4Radio = (RadioButton) view.findViewById(R.id.rb_reason4);
        remarkEdit = (EditText) view.findViewById(R.id.et_remark);
        confirmButton = (Button) view.findViewById(R.id.bt_confirm);
        // These defaults match the voluntary type with the first reason, so confirming without
        // touching any radio button sends "UNCONSTRAINT" with reason1's label.
        reasonType = "UNCONSTRAINT";
        reasonText = reason1Radio.getText().toString();
        initTitle();
    }

    private void initTitle(){
        // An optional "title" argument replaces the title; a missing or empty value keeps the
        // layout's own title.
        Bundle arg = getArguments();
        if (arg != null){
            String title = arg.getString("title");
            if (!TextUtils.isEmpty(title)){
                titleText.setText(title);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRadioListeners();
        bindListeners();
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The host activity must implement OnReasonSelectedListener, or this cast throws
        // ClassCastException. Because it runs in onViewCreated, it replaces any listener passed
        // earlier through setReasonListener.
        reasonListener = (OnReasonSelectedListener) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // window, width and height come from the base class; ColorDrawable(0) is fully
        // transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(R.style.dialog_Anim);
        window.setLayout(width, height);
    }

    private void setupRadioListeners() {
        // Switching type resets reasonText to a default reason of the new type (reason1 for
        // voluntary, reason3 for involuntary) and shows only the matching reason group.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (voluntaryRadio.isChecked()) {
                    reasonType = "UNCONSTRAINT";
                    reasonText = reason1Radio.getText().toString();
                    voluntaryGroup.setVisibility(View.VISIBLE);
                    involuntaryGroup.setVisibility(View.GONE);
                } else {
                    reasonType = "CONSTRAINT";
                    reasonText = reason3Radio.getText().toString();
                    voluntaryGroup.setVisibility(View.GONE);
                    involuntaryGroup.setVisibility(View.VISIBLE);
                }
            }
        });
        voluntaryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb_reason1 updates the state here; any other checked id leaves reasonType
                // and reasonText as they were.
                switch (checkedId) {
                    case R.id.rb_reason1:
                        reasonType = "UNCONSTRAINT";
                        reasonText = reason1Radio.getText().toString();
                        break;
                }
            }
        });
        involuntaryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets the type to CONSTRAINT and the text to that button's label.
                switch (checkedId) {
                    case R.id.rb_reason2:
                        reasonType = "CONSTRAINT";
                        reasonText = reason2Radio.getText().toString();
                        break;
                    case R.id.rb_reason3:
                        reasonType = "CONSTRAINT";
                        reasonText = reason3Radio.getText().toString();
                        break;
                    case R.id.rb_reason4:
                        reasonType = "CONSTRAINT";
                        reasonText = reason4Radio.getText().toString();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_return:
                dismiss();
                break;
            case R.id.bt_confirm:
                if (involuntaryRadio.isChecked()){
                    // The emptiness check uses the untrimmed text, so a remark of "  " with
                    // reason2 passes the check but is delivered as "" after trim.
                    if (reason2Radio.isChecked() && TextUtils.isEmpty(remarkEdit.getText().toString())) {
                        ToastUtil.show(getActivity(), "请输入备注原因");
                    }else {
                        // The choice is delivered only from onConfirm, which also closes this
                        // fragment; onCancel does nothing, so the selection and remark stay as
                        // they were.
                        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "一旦提交退票，座位将会被取消，如无法进行非自愿退票的，会按照自愿退票处理", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (reasonListener != null){
                                    reasonListener.onReasonSelected(reasonType, reasonText, remarkEdit.getText().toString().trim());
                                }
                                dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        confirmDialog.setCancelText("再想想");
                        confirmDialog.setConfirmText("我知道了");
                    }
                }else {
                    // Voluntary refunds are delivered with no confirmation step; the remark is
                    // trimmed and may be empty.
                    if (reasonListener != null){
                        reasonListener.onReasonSelected(reasonType, reasonText, remarkEdit.getText().toString().trim());
                    }
                    dismiss();
                }
                break;
        }
    }

    /**
     * bindListeners overwrites this with the host activity when the view is created, so a listener
     * set before then does not stay.
     */
    public void setReasonListener(OnReasonSelectedListener reasonListener) {
        this.reasonListener = reasonListener;
    }

    public interface OnReasonSelectedListener {
        void onReasonSelected(String reasonType, String reasonText, String remark);
    }

}
