/*
 * Shows the user's profile and lets the user edit the name, ID type and number, email and head
 * picture, then uploads them. Profile data comes from the "result" extra or, when that is empty,
 * from a UserAction_myInfo request. showUserInfo writes it into text views, and those views also
 * hold every edit. Saving, from the button or the end title, reads the views back, checks a 身份证
 * number, caches name and email and posts UserAction_updateMyInfo. A new head picture passes from
 * camera or album through the crop activity to a background JPEG and Base64 step, whose result
 * saveUserInfo adds as picFile.
 */
package net.brinetia.fzair.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.zennenor.android.custom.EditBoxDialog;
import com.zennenor.android.custom.RoundedImageView;
import com.zennenor.android.custom.SelectorDialog;
import com.lidroid.xutils.exception.HttpException;
import com.photoselector.ui.PhotoSelectorActivity;

import photo.PhotoInfo;

import app.constant.AppConstants;
import app.http.ApiClient;
import app.http.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.UserInfo;
import net.brinetia.fzair.bean.UserInfoBean;
import net.brinetia.fzair.util.FileUtils;
import net.brinetia.fzair.util.IdCardUtil;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ManageActivity;
import net.brinetia.fzair.util.PrefsUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class PersonalInfomationActivity extends BaseHasTopActivity implements
        View.OnClickListener {

    /**
     * Values for editField; they tell the shared input dialog's callback which text view gets the
     * typed text.
     */
    private static final int EDIT_NAME = 1;
    private static final int EDIT_ID_NO = 2;
    private static final int EDIT_EMAIL = 3;

    private RoundedImageView headImage;

    private RelativeLayout nameLayout, emailLayout, idTypeLayout,
            idNoLayout;

    private LinearLayout headLayout;
    private RelativeLayout resetPasswordLayout;
    /*
     * 身份证查询
     */
    private RelativeLayout idCardLayout;
    private TextView idCardNoView;
    private View idCardLine;

    private Button saveButton;

    private TextView nameView, phoneView, idTypeView, idNoView, emailView;


    /**
     * -1 matches no case in inputListener, so input that arrives before a row is tapped is
     * dropped.
     */
    private int editField = -1;

    private EditBoxDialog inputDialog;

    /**
     * 启动相机的请求码
     */
    private static final int REQUEST_CAMERA = 19;
    /**
     * 剪裁图片的请求码
     */
    private static final int REQUEST_CROP = 18;
    protected static final int REQUEST_PHOTO_ALBUM = 17;

    private Dialog mDialog;
    /**
     * Path of the picture to crop, either the camera's output file or the album's chosen photo;
     * onActivityResult reads the camera shot from this path.
     */
    private String mPhotoPath;

    /**
     * Written by the background thread in encodeHeadImage and read by saveUserInfo; only a
     * non-empty value is sent.
     */
    private String headImageBase64;
    private Bitmap croppedHead;

    private String tempText;
    private String tempText2;

    @Override
    protected int getLayoutResId() {
        // The end title shows the save text; tapping it reaches onEndTitleClick, which saves just
        // as the button does.
        setTopTitle(R.string.my_info, R.string.save, false);
        return R.layout.activity_personal_center_detail;
    }

    @Override
    protected void initViews() {
        init();
        loadHeadImage();
        ManageActivity.getInstance().addNamedActivity(this);
    }

    private void init() {
        inputDialog = new EditBoxDialog(this);

        headImage = (RoundedImageView) findViewById(R.id.img_head);
        emailView = (TextView) findViewById(R.id.tv_email);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);

        idTypeView = (TextView) findViewById(R.id.tv_certificateType);
        idNoView = (TextView) findViewById(R.id.tv_certificateNo);

        saveButton = (Button) findViewById(R.id.btn_save);
        resetPasswordLayout = (RelativeLayout) findViewById(R.id.reset_password);

        nameLayout = (RelativeLayout) findViewById(R.id.rr_name);
        emailLayout = (RelativeLayout) findViewById(R.id.rr_email);
        idTypeLayout = (RelativeLayout) findViewById(R.id.rr_idtype);
        idNoLayout = (RelativeLayout) findViewById(R.id.rr_idno);

        headLayout = (LinearLayout) findViewById(R.id.lt_user_head);
        /*
         * 身份证查询
         */
        idCardLayout = (RelativeLayout) findViewById(R.id.rr_idcrad);
        idCardLine = findViewById(R.id.view_line_idcard);
        idCardNoView = (TextView) findViewById(R.id.tv_idcard_no);

        loadUserInfo();

        saveButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        idTypeLayout.setOnClickListener(this);
        idNoLayout.setOnClickListener(this);
        resetPasswordLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
    }

    private void loadHeadImage() {
        String headUrl = PrefsUtil.getValue(this, "USER_HEAD", "").toString();

        if (!TextUtils.isEmpty(headUrl)) {
            headUrl = headUrl.replace("+", "%2B");
            ImageLoader.getInstance().displayImage(headUrl, headImage);
        }
    }

    private void loadUserInfo() {
        // Profile JSON from the caller; when it is null or empty the same info is fetched from the
        // server instead.
        String result = getIntent().getStringExtra("result");

        if (TextUtils.isEmpty(result)) {
            JSONObject jsonObject = new JSONObject();
            ApiClient.getInstance(this).post(new ResponseCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Only the bean's result is used; when it is null the views keep their layout
                    // text.
                    UserInfo myInfo = new JsonHelper<UserInfoBean>().parseJson(
                            jsonObject.toString(), UserInfoBean.class).result;

                    if (myInfo != null) {
                        showUserInfo(myInfo);
                    }

                }

                @Override
                public void onLoading(long max, long current, boolean is) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            }, "UserAction_myInfo", jsonObject);
        } else {
            // 得到传递过来的json数据
            UserInfo myInfo = new JsonHelper<UserInfoBean>().parseJson(result,
                    UserInfoBean.class).result;

            if (myInfo != null) {
                showUserInfo(myInfo);
            }
        }
    }

    private void showUserInfo(UserInfo myInfo) {

        nameView.setText(myInfo.name);
        phoneView.setText(myInfo.mobileNo);

        // Without an ID type the number row is hidden, and idTypeView keeps the text the layout
        // gives it.
        if (!TextUtils.isEmpty(myInfo.idType)) {
            idNoLayout.setVisibility(View.VISIBLE);
            idTypeView.setText(certificateTypeName(myInfo.idType));
            idNoView.setText(myInfo.idNo);
        } else {
            idNoLayout.setVisibility(View.GONE);
        }

        emailView.setText(myInfo.email);

        // The separate ID card row shows only for a type other than ID that has an idCard value.
        // Example: PASSPORT with idCard set shows it, while ID hides it whatever idCard holds.
        if ("ID".equals(myInfo.idType) || TextUtils.isEmpty(myInfo.idCard)) {
            idCardLayout.setVisibility(View.GONE);
            idCardLine.setVisibility(View.GONE);
        } else {
            idCardLayout.setVisibility(View.VISIBLE);
            idCardLine.setVisibility(View.VISIBLE);
            idCardNoView.setText(myInfo.idCard);
        }

    }

    // 根据证件代号转化为名称
    private String certificateTypeName(String type) {
        // Codes outside the four known ones, OTHER among them, fall back to 其他证件.
        String str = "其他证件";

        if ("ID".equals(type)) {
            str = "身份证";
        } else if ("PASSPORT".equals(type)) {
            str = "护照";
        } else if ("OFFICERID".equals(type)) {
            str = "军官证";
        } else if ("HM".equals(type)) {
            str = "港澳台居民居住证";
        }
        return str;
    }

    private String certificateTypeCode(String name) {
        // The reverse of certificateTypeName for the same four pairs; any other text becomes
        // OTHER. Example: HM shows as 港澳台居民居住证 and saves back as HM, while an unknown code shows
        // as 其他证件 and saves as OTHER. Names chosen from AppConstants.CERT_TYPE_NAMES keep their
        // code only if spelled as one of these four.
        String code = "OTHER";

        if ("身份证".equals(name)) {
            code = "ID";
        } else if ("护照".equals(name)) {
            code = "PASSPORT";
        } else if ("军官证".equals(name)) {
            code = "OFFICERID";
        } else if ("港澳台居民居住证".equals(name)) {
            code = "HM";
        }

        return code;
    }

    @Override
    protected void onEndTitleClick() {
        super.onEndTitleClick();

        // 保存个人信息
        saveUserInfo();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lt_user_head: // 上传头像

                showPickerDialog(this);
                break;

            case R.id.rr_name:

                // editField is set before the dialog shows, so one EditBoxDialog serves all three
                // rows, each time offering that row's current text for editing.
                editField = EDIT_NAME;
                inputDialog.updateContent("名字", nameView.getText().toString());
                inputDialog.setCallback(inputListener);

                inputDialog.show();
                break;

            case R.id.rr_idtype:

                // The chosen name goes straight into idTypeView, and saveUserInfo turns it back
                // into a code with certificateTypeCode.
                new SelectorDialog(this, AppConstants.CERT_TYPE_NAMES,
                        new SelectorDialog.ItemSelectListener() {

                            @Override
                            public void onItemSelected(String value) {
                                idTypeView.setText(value);
                            }
                        });

                break;

            case R.id.rr_idno:

                editField = EDIT_ID_NO;
                inputDialog.updateContent("证件号码", idNoView.getText().toString());
                inputDialog.setCallback(inputListener);

                inputDialog.show();
                break;

            case R.id.rr_email:
                editField = EDIT_EMAIL;
                inputDialog.updateContent("邮箱地址", emailView.getText().toString());
                inputDialog.setCallback(inputListener);

                inputDialog.show();
                break;

            case R.id.reset_password:

                Intent intent = new Intent(this, ResetPasswordActivity.class);
                // Passes the displayed name, as a CharSequence, under "username".
                intent.putExtra("username", nameView.getText());
                startActivity(intent);
                break;

            case R.id.btn_save:
                // 保存用户信息
                saveUserInfo();
                break;

        }
    }

    // 保存个人信息
    private void saveUserInfo() {
        // Every field is read from the text views, so loaded values and unsaved edits are sent
        // alike.
        String name = nameView.getText().toString();
        String email = emailView.getText().toString();
        String idType = idTypeView.getText().toString();
        String idNo = idNoView.getText().toString();

        // Only the 身份证 type is validated, and a number that fails stops the save before anything
        // is cached or posted; other types send idNo as typed.
        if (idType.equals("身份证")) {
            boolean idNoValid = IdCardUtil.isValidIdCard(idNo);

            if (!idNoValid) {
                ToastUtil.show(this, "身份证号不正确", 500);
                return;
            }
        }

        // Name and email are cached before the request is posted, so they change locally whatever
        // the server answers.
        PrefsUtil.putValue(PersonalInfomationActivity.this, "USERNAME", name);
        PrefsUtil.putValue(PersonalInfomationActivity.this, "EMAIL", email);

        JSONObject jsonObject = new JSONObject();

        // The picture goes along only after encodeHeadImage has finished; a save made before then
        // carries no picFile.
        if (!TextUtils.isEmpty(headImageBase64)) {
            JsonUtil.putString(jsonObject, "picFile", headImageBase64);
        }

        JsonUtil.putString(jsonObject, "name", name);
        JsonUtil.putString(jsonObject, "email", email);
        JsonUtil.putString(jsonObject, "idType", certificateTypeCode(idType));
        JsonUtil.putString(jsonObject, "idNo", idNo);

        this.getHttpClient().post(this, "UserAction_updateMyInfo",
                jsonObject);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);

        // Only an answer whose success reads "true" shows the saved toast.
        if (JsonUtil.getString(jsonObject, "success").equals("true")) {
            ToastUtil.show(this, "保存成功", 1000);
        }

    }

    /**
     * Sends the dialog's text to the view that editField picks.
     */
    EditBoxDialog.InputCallback inputListener = new EditBoxDialog.InputCallback() {

        @Override
        public void onInput(String str) {
            switch (editField) {
                case EDIT_NAME:
                    nameView.setText(str);
                    break;

                case EDIT_ID_NO:
                    idNoView.setText(str);
                    break;

                case EDIT_EMAIL:
                    emailView.setText(str);
                    break;
            }
        }
    };

    private Dialog showPickerDialog(Activity activity) {
        LayoutInflater mInflater = activity.getLayoutInflater();
        View layout = mInflater
                .inflate(R.layout.dialog_picupload_selector, null);
        mDialog = new Dialog(activity, R.style.theme_dialog);
        // The dialog content is sized to the full display width and height.
        mDialog.setContentView(layout, new ViewGroup.LayoutParams(activity
                .getWindowManager().getDefaultDisplay().getWidth(), activity
                .getWindowManager().getDefaultDisplay().getHeight()));

        Window window = mDialog.getWindow();
        bindPickerButtons(layout);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        window.setWindowAnimations(R.style.dialog_Anim); // 添加动画

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();

        mDialog.onWindowAttributesChanged(wl);
        mDialog.setCanceledOnTouchOutside(true); // 设置点击屏幕Dialog消失
        mDialog.show();

        // Kept in mDialog so that dialogClickListener can dismiss it after each choice.
        return mDialog;
    }

    private void bindPickerButtons(View layout) {

        LinearLayout lt_photograph = (LinearLayout) layout
                .findViewById(R.id.lt_photograph);
        LinearLayout lt_photo_album = (LinearLayout) layout
                .findViewById(R.id.lt_photo_album);
        LinearLayout lt_cancel = (LinearLayout) layout
                .findViewById(R.id.lt_cancel);

        lt_photograph.setOnClickListener(dialogClickListener);
        lt_photo_album.setOnClickListener(dialogClickListener);
        lt_cancel.setOnClickListener(dialogClickListener);
    }

    View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lt_photograph:
                    openCamera();
                    // 拍照
                    mDialog.dismiss();
                    break;

                case R.id.lt_photo_album:
                    // 相册
                    Intent intent = new Intent(PersonalInfomationActivity.this,
                            PhotoSelectorActivity.class);

                    // At most one photo is asked for, which is why onActivityResult reads only
                    // index 0.
                    intent.putExtra("key_max", 1); // 单张图片
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, REQUEST_PHOTO_ALBUM);

                    mDialog.dismiss();
                    break;

                case R.id.lt_cancel:
                    // 取消
                    mDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 启动系统相机
     */
    public void openCamera() {
        // A millisecond timestamp names each shot, so successive photos get separate files;
        // mPhotoPath keeps the name for the crop step.
        String filename = System.currentTimeMillis() + ".jpeg";
        String path = AppConstants.STORAGE_DIR;
        File dir = new File(path);
        dir.mkdir();

        mPhotoPath = path + filename;

        File file = new File(path, filename);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full picture to this file instead of
        // returning it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(path, filename)));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 剪裁图片的方法
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a 1:1 crop scaled to 150x150; with return-data set, the cropped bitmap comes
        // back in the "data" extra that onActivityResult reads.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_PHOTO_ALBUM == requestCode) {
            // This branch checks the returned data rather than resultCode; a pick that returns no
            // extras does nothing.
            if (data != null && data.getExtras() != null) {
                List<PhotoInfo> photos = (List<PhotoInfo>) data.getExtras()
                        .getSerializable("photos");

                // The chosen file becomes mPhotoPath and then goes through the same crop step as a
                // camera shot.
                mPhotoPath = photos.get(0).getPath();
                cropImage(Uri.fromFile(new File(mPhotoPath)));
            }

        } else if (REQUEST_CAMERA == requestCode && resultCode == RESULT_OK && mPhotoPath != null) {
            // A camera shot is cropped only with RESULT_OK and a path set by openCamera, so a
            // cancelled shot is skipped.
            cropImage(Uri.fromFile(new File(mPhotoPath)));
        } else if (REQUEST_CROP == requestCode) {
            // 取消剪裁时没有返回数据
            if (data != null && data.getExtras() != null) {
                Bitmap bitmap = data.getExtras().getParcelable("data");
                // The bitmap shows at once and is kept in croppedHead, which encodeHeadImage
                // reads, so it must be set before that call.
                headImage.setImageBitmap(bitmap);
                croppedHead = bitmap;
                encodeHeadImage();
            }
        }
    }

    public void encodeHeadImage() {
        // Compression and Base64 encoding run off the UI thread. headImageBase64 is set only when they
        // finish, so a save made earlier is sent without the picture.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // The cropped picture shown in img_head is the one uploaded.
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // Encodes the 150x150 crop as a JPEG at quality 90 before the Base64 step.
                croppedHead.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                headImageBase64 = FileUtils.encodeBase64(jpeg.toByteArray());

                // Both ImageLoader caches are cleared, so later displayImage calls fetch the head
                // URL again instead of showing a cached copy.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
            }

        }.start();
    }

}
