/*
 * Edit form for one contact's name and mobile number, opened by CommonContactActivity with the
 * passenger and its list position. The fields are filled from the passed passenger. The top-bar
 * confirm text checks that both fields are non-blank and that the number passes
 * IdCardUtil.isPhoneNumber. It then returns the name, the number and the unchanged position with
 * result code 200 and closes. The back key closes the screen without setting a result.
 */
package net.brinetia.fzair.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.ContactPassenger;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.ToastUtil;

/**
 * 联系人编辑界面
 */
public class CommonContactEditActivity extends BaseHasTopActivity{
    private ContactPassenger passenger=new ContactPassenger();//乘机人实体
    private EditText nameEdit,certificateEdit;//姓名编辑框、手机号编辑框
    private TextView saveButton;//确定按钮
    private int position;//乘机人列表点击位置

    @Override
    protected int getLayoutResId() {
        // The end-title slot shows the confirm text. findViews picks up that same view
        // (tv_top_end_title) as the save button.
        setTopTitle(R.string.edit_contact, R.string.sure, false);
        return R.layout.activity_my_contact_edit;
    }

    /**
     * 重写父方法
     */
    @Override
    protected void initViews() {
        // findViews must run first, because fillData and bindSaveButton use the fields it sets.
        findViews();
        fillData();//页面填充数据
        bindSaveButton();
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        nameEdit = (EditText) findViewById(R.id.tv_passenger_myName);
        certificateEdit = (EditText) findViewById(R.id.tv_passenger_myCertificate_NO);
        saveButton = (TextView) findViewById(R.id.tv_top_end_title);
    }

    /**
     * 点击确定按钮，校验输入后返回乘机人列表界面
     */
    private void bindSaveButton() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the number, so only one message shows at a time. A
                // field holding only spaces counts as empty.
                if("".equals(nameEdit.getText().toString().trim())){
                    ToastUtil.show(getApplication(),R.string.please_input_name);
                }else if("".equals(certificateEdit.getText().toString().trim())){
                    ToastUtil.show(getApplication(),R.string.please_input_tel);
                }else{
                    // The format check runs on the trimmed number, but the values put in the
                    // result are the raw field text, so surrounding spaces are kept.
                    if(IdCardUtil.isPhoneNumber(certificateEdit.getText().toString().trim())){
                        Intent intent = new Intent(getApplication(),CommonContactActivity.class);
                        // Echoes the position received from the list screen, with -1 for a new
                        // contact, so the caller knows whether to insert or update.
                        intent.putExtra("passenger_pos",position);
                        intent.putExtra("editName",nameEdit.getText().toString());
                        intent.putExtra("editMobileNo",certificateEdit.getText().toString());
                        setResult(200, intent);
                        finish();
                    }else{
                        ToastUtil.show(getApplication(),R.string.phone_format_wrong);
                    }
                }
            }
        });
    }

    /**
     * 获取上一个界面传入的参数
     */
    private void fillData() {
        Bundle bundle = getIntent().getExtras();
        if (passenger == null) {
            passenger = new ContactPassenger();
        }
        // The "passenger" extra is required. For a new contact the caller passes an empty
        // ContactPassenger, so the fields start with its default name and mobile.
        passenger=(ContactPassenger) bundle.getSerializable("passenger");
        position=bundle.getInt("local_pos");
        nameEdit.setText(passenger.getName());
        certificateEdit.setText(passenger.getMobile());
    }

    /**
     * 重写系统回退机制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing here without setResult hands the caller a cancel result with no data,
            // which CommonContactActivity ignores. The method returns false for every key.
            finish();
        }
        return false;
    }
}
