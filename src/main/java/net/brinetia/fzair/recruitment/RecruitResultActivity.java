/*
 * Loads one recruitment resume from the server, shows it in an editable form, and posts the edited
 * resume back when the title-bar save action is tapped. initViews sends a ResumAction_info
 * request, and onSuccess parses the reply into resultBean, fills the fields and points the parts
 * of userInfo.param at the loaded objects. Selector and date dialogs write a choice into both the
 * field and userInfo at once, while free-text fields are copied over only in onEndTitleClick
 * before submitResume posts ResumAction_update. A head photo is taken or picked, cropped,
 * previewed and turned into Base64 on a background thread. Every server reply arrives through the
 * one onSuccess callback, so the uploadPending and submitPending flags tell it which request the
 * reply belongs to.
 */
package net.brinetia.fzair.recruitment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.zennenor.android.custom.SelectorDialog;
import com.zennenor.android.custom.SoftInputDatePickerDialog;
import com.google.gson.Gson;
import com.photoselector.ui.PhotoSelectorActivity;

import app.constant.AppConstants;

import photo.PhotoInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.RecruitBean;
import net.brinetia.fzair.bean.RecruitResultBean;
import net.brinetia.fzair.bean.RecruitUserInfoBean;
import net.brinetia.fzair.util.FileUtils;
import net.brinetia.fzair.util.JsonHelper;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RecruitResultActivity extends BaseHasTopActivity {
    /**
     * Request codes for the activities this screen starts; onActivityResult tells the pick, camera
     * and crop results apart by these three distinct values alone.
     */
    private static final int CROP_PHOTO_REQUEST = 0x12;
    private static final int TAKE_PHOTO_REQUEST = 0x13;
    protected static final int PICK_PHOTO_REQUEST = 0x11;
    /**
     * Shows the head photo, either loaded by URL in fillResumeForm or set from the cropped bitmap
     * in onActivityResult.
     */
    private ImageView headImage;
    /**
     * The EditTexts below are looked up in bindViews, filled from the server in fillResumeForm and
     * read back in onEndTitleClick or written by the selector and date-picker actions.
     */
    private EditText nameField, idTypeField, idNumberField, sexField, ageField, birthDateField, nativePlaceField, nationField, maritalField;
    private EditText mobileNoField, heightField, weightField, emailField, schoolField, majorField, eduStatusField, eduLevelField;
    private EditText eduStartTimeField, eduEndTimeField, diplomaField, languageLevelField, languageScoreField, otherLanguageScoreField, flightHistoryField;
    private EditText flyPositionField, techLevelField, flightHoursField, auditRemarkField, jobStatusField, applyStationField, trainTimeField, applyTimeField;
    /**
     * Shows the text and colour picked by showAuditStatus from the server's audit status code.
     */
    private TextView auditStatusView;

    /**
     * Kept as a field so the click listener built in bindDialogClicks can dismiss the dialog that
     * showPhotoDialog created.
     */
    private Dialog photoDialog;
    /**
     * 拍照成功后的缓存路径赋值
     */
    private String photoPath;
    /**
     * 上传时的文件BASE64编码
     */
    private String photoBase64;
    /**
     * Read from the launching intent and sent as the lookup key of the info request.
     */
    private String recruitId;
    /**
     * The last parsed info reply; fillResumeForm reads every displayed value from it.
     */
    private RecruitResultBean resultBean;
    /**
     * 上传图片时为true
     */
    private boolean uploadPending = false;
    /**
     * 提交表单时为true
     */
    private boolean submitPending = false;
    /**
     * The payload that submitResume serializes; its parts are replaced by the loaded resume parts
     * and then changed in place by the edit actions.
     */
    private RecruitUserInfoBean userInfo = new RecruitUserInfoBean();

    /**
     * Sets the title bar with the save label as its end action, which later triggers
     * onEndTitleClick, and hands the form layout to the base class.
     */
    @Override
    protected int getLayoutResId() {
        setTopTitle(R.string.my_recruit_result, R.string.save, false);
        return R.layout.activity_recruit_info;
    }

    @Override
    protected void initViews() {
        // Sends the info request; neither flag is set here, so onSuccess routes its reply to the
        // branch that fills the form.
        loadResumeInfo();
        bindViews();
    }

    private void loadResumeInfo() {
        // The intent extra "EXTRA_ID" is sent to the server under the key cityId.
        recruitId = getIntent().getStringExtra("EXTRA_ID");

        JSONObject param = new JSONObject();
        JsonUtil.putString(param, "cityId", recruitId);
        // Get Resume information
        getHttpClient().post(
                RecruitResultActivity.this, "ResumAction_info", param);
    }

    /**
     * Caches every form view once so later methods can read and write them without repeated
     * lookups.
     */
    private void bindViews() {
        headImage = (ImageView) findViewById(R.id.img_head);
        auditStatusView = (TextView) findViewById(R.id.tv_review_status);
        nameField = (EditText) findViewById(R.id.et_name);
        idTypeField = (EditText) findViewById(R.id.et_idtype);
        idNumberField = (EditText) findViewById(R.id.et_id_no);
        sexField = (EditText) findViewById(R.id.et_sex);
        ageField = (EditText) findViewById(R.id.et_age);
        birthDateField = (EditText) findViewById(R.id.et_birth);
        nativePlaceField = (EditText) findViewById(R.id.et_hometown);
        nationField = (EditText) findViewById(R.id.et_nation);
        maritalField = (EditText) findViewById(R.id.et_marry);
        mobileNoField = (EditText) findViewById(R.id.et_mobile);
        heightField = (EditText) findViewById(R.id.et_height);
        weightField = (EditText) findViewById(R.id.et_weight);
        emailField = (EditText) findViewById(R.id.et_email);
        schoolField = (EditText) findViewById(R.id.et_school);
        majorField = (EditText) findViewById(R.id.et_major);
        eduStatusField = (EditText) findViewById(R.id.et_edu_status);
        eduLevelField = (EditText) findViewById(R.id.et_edu_level);
        eduStartTimeField = (EditText) findViewById(R.id.et_edu_starttime);
        eduEndTimeField = (EditText) findViewById(R.id.et_edu_endtime);
        diplomaField = (EditText) findViewById(R.id.et_edu_diploma_type);
        languageLevelField = (EditText) findViewById(R.id.et_eng_level);
        languageScoreField = (EditText) findViewById(R.id.et_eng_score);
        otherLanguageScoreField = (EditText) findViewById(R.id.et_other_eng_score);
        flightHistoryField = (EditText) findViewById(R.id.et_fly_history);
        jobStatusField = (EditText) findViewById(R.id.et_job_status);
        flyPositionField = (EditText) findViewById(R.id.et_fly_position);
        techLevelField = (EditText) findViewById(R.id.et_tech_level);
        flightHoursField = (EditText) findViewById(R.id.et_fly_hour);
        auditRemarkField = (EditText) findViewById(R.id.et_review_result);
        applyStationField = (EditText) findViewById(R.id.et_apply_station);
        trainTimeField = (EditText) findViewById(R.id.et_train_time);
        applyTimeField = (EditText) findViewById(R.id.et_apply_time);
    }

    /**
     * Shared callback for all three requests; the checks go upload first, then submit, then load,
     * and each pending flag is cleared before its reply is handled, so one reply is consumed once.
     */
    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);

        if (uploadPending) {
            uploadPending = false;
            // An upload reply carries the stored file name; when present it replaces picFile so
            // the following resume update refers to the uploaded image.
            JsonHelper<RecruitBean> gsonHelper = new JsonHelper<RecruitBean>();
            RecruitBean model = gsonHelper.parseJson(response.toString(), RecruitBean.class);

            if (model != null && !TextUtils.isEmpty(model.result.fileName)) {
                userInfo.param.picFile = model.result.fileName;
            }

            // The upload is only the first step; submitResume sets submitPending, so the update's
            // reply lands in the next branch instead of this one.
            submitResume(); // chained call
        } else if (submitPending) {
            submitPending = false;
            // The reply's "success" value is compared as the text "true", and a short toast
            // reports whether the save worked.
            if (JsonUtil.getString(response, "success").equals("true")) {
                ToastUtil.show(this, "保存成功", 500);
            } else {
                ToastUtil.show(this, "保存失败", 500);
            }
        } else {
            // Any reply while no flag is set is treated as the resume info from loadResumeInfo.
            JsonHelper<RecruitResultBean> gsonHelper = new JsonHelper<RecruitResultBean>();
            resultBean = gsonHelper.parseJson(response.toString(), RecruitResultBean.class);

            if (resultBean != null) {
                // cityId and the current picture are stored before the success check, so they are
                // kept even when the server reports failure and the form stays empty.
                userInfo.param.cityId = resultBean.result.cityId;
                userInfo.param.picFile = resultBean.result.pic;
                if (resultBean.success) {
                    fillResumeForm();
                }
            }
        }
    }

    /**
     * Copies the loaded resume into the views section by section, skipping any section the server
     * left out, so missing sections leave their fields as they were.
     */
    private void fillResumeForm() {
        showAuditStatus(resultBean.result.auditStatus);
        auditRemarkField.setText(resultBean.result.auditRemark);

        if (resultBean.result.basicResum != null) {
            // Assigning the parsed object, not a copy, makes the edit actions and onEndTitleClick
            // change the same object that resultBean holds; the same holds for the detail,
            // education and work parts below.
            userInfo.param.basicInfo = resultBean.result.basicResum;
            // Concatenating with an empty string turns each value, including numeric ones, into
            // text before setText.
            nameField.setText("" + resultBean.result.basicResum.name);
            idTypeField.setText("" + resultBean.result.basicResum.idType);
            idNumberField.setText("" + resultBean.result.basicResum.idNo);
            sexField.setText("" + resultBean.result.basicResum.gender);
            ageField.setText("" + resultBean.result.basicResum.age);
            birthDateField.setText("" + resultBean.result.basicResum.birthday);
            nativePlaceField.setText("" + resultBean.result.basicResum.nativePlace);
            mobileNoField.setText("" + resultBean.result.basicResum.mobileNo);
            heightField.setText("" + resultBean.result.basicResum.height);
            weightField.setText("" + resultBean.result.basicResum.weight);
            emailField.setText("" + resultBean.result.basicResum.email);
        }

        if (resultBean.result.detailResum != null) {
            userInfo.param.detailInfo = resultBean.result.detailResum;
            maritalField.setText("" + resultBean.result.detailResum.marital);
            nationField.setText("" + resultBean.result.detailResum.nation);
        }

        if (resultBean.result.eduResum != null) {
            userInfo.param.eduInfo = resultBean.result.eduResum;
            schoolField.setText("" + resultBean.result.eduResum.school);
            majorField.setText("" + resultBean.result.eduResum.major);
            eduStatusField.setText("" + resultBean.result.eduResum.graStatus);
            eduLevelField.setText("" + resultBean.result.eduResum.qualifications);
            eduStartTimeField.setText("" + resultBean.result.eduResum.startTime);
            eduEndTimeField.setText("" + resultBean.result.eduResum.endTime);
            diplomaField.setText("" + resultBean.result.eduResum.diploma);
            languageLevelField.setText("" + resultBean.result.eduResum.languageLvl);
            languageScoreField.setText("" + resultBean.result.eduResum.languageGrade);
            otherLanguageScoreField.setText("" + resultBean.result.eduResum.otherLanguageGrade);
        }

        if (resultBean.result.workResum != null) {
            userInfo.param.workInfo = resultBean.result.workResum;
            flightHistoryField.setText("" + resultBean.result.workResum.company);
            flyPositionField.setText("" + resultBean.result.workResum.duty);
            // The job condition is passed straight to setText, unlike its neighbours, so it must
            // already be text.
            jobStatusField.setText(resultBean.result.workResum.jobCondition);
            techLevelField.setText("" + resultBean.result.workResum.techLvl);
            flightHoursField.setText("" + resultBean.result.workResum.workTime);
        }

        // These three values are only displayed; userInfo.param.applyInfo is not replaced here and
        // receives them in onEndTitleClick from the fields.
        if (resultBean.result.applyResum != null) {

            applyStationField.setText(resultBean.result.applyResum.applySite);
            trainTimeField.setText(resultBean.result.applyResum.trainableTime);
            applyTimeField.setText(resultBean.result.applyResum.applyTime);
        }

        try {
            // URLDecoder turns every "%2B" into "+" and every "+" into a space; the replace then
            // writes literal plus signs back as "%2B", so "a%2Bb+c" becomes "a+b c" and then
            // "a%2Bb c" before the image loader fetches it.
            String photoUrl = URLDecoder.decode(resultBean.result.url, "UTF-8");
            photoUrl = photoUrl.replace("+", "%2B");

            ImageLoader.getInstance().displayImage(photoUrl, headImage);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the audit code to a label and colour and shows or hides the save action; codes other
     * than 0, 1 and 2 change nothing, leaving the view and save action in their previous state.
     */
    private void showAuditStatus(int statusCode) {
        switch (statusCode) {
            // Code 0 is under review and the resume can still be saved.
            case 0:
                auditStatusView.setText("审核中");
                auditStatusView.setTextColor(Color.parseColor("#527DFD"));

                setEndTitleVisibility(View.VISIBLE);

                break;
            // Code 1 is approved; hiding the end title removes the save action, so an approved
            // resume cannot be resubmitted from this screen.
            case 1:
                auditStatusView.setText("审核已通过");
                auditStatusView.setTextColor(getResources().getColor(R.color.red_text));

                setEndTitleVisibility(View.GONE);
                break;
            // Code 2 is rejected and the save action stays visible so the candidate can edit and
            // resubmit.
            case 2:
                auditStatusView.setText("审核未通过");
                auditStatusView.setTextColor(Color.parseColor("#F5A623"));

                setEndTitleVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Click handler for the head photo; it only opens the source picker dialog.
     */
    public void actinoSelectPic(View view) {
        showPhotoDialog(this);
    }

    /**
     * Builds a full-screen dialog from the picker layout, wires its three rows and shows it with a
     * slide animation.
     */
    private Dialog showPhotoDialog(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_picupload_selector, null);
        photoDialog = new Dialog(context, R.style.theme_dialog);
        // The content is sized to the whole display so the dialog's layout controls where its rows
        // appear.
        photoDialog.setContentView(layout, new ViewGroup.LayoutParams(
                context.getWindowManager().getDefaultDisplay().getWidth(),
                context.getWindowManager().getDefaultDisplay().getHeight()));
        Window win = photoDialog.getWindow();
        bindDialogClicks(layout);

        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);

        win.setWindowAnimations(R.style.dialog_Anim);
        WindowManager.LayoutParams wl = win.getAttributes();
        wl.x = 0;
        // Placing the window's y offset at the display height pushes it to the bottom edge, where
        // the animation brings it in.
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();

        // 设置显示位置
        photoDialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        photoDialog.setCanceledOnTouchOutside(true);
        // Returned as well as stored in photoDialog; the caller ignores the return value.
        photoDialog.show();
        return photoDialog;
    }

    /**
     * One listener serves all three rows and chooses its action by the clicked view's id.
     */
    private void bindDialogClicks(View parentView) {
        LinearLayout photographLayout = (LinearLayout) parentView.findViewById(R.id.lt_photograph);
        LinearLayout photoAlbumLayout = (LinearLayout) parentView.findViewById(R.id.lt_photo_album);

        LinearLayout cancelLayout = (LinearLayout) parentView.findViewById(R.id.lt_cancel);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The camera is started before the dialog is dismissed; the camera activity
                    // reports back through onActivityResult with TAKE_PHOTO_REQUEST.
                    case R.id.lt_photograph:
                        openCamera();
                        photoDialog.dismiss();

                        break;
                    case R.id.lt_photo_album:
                        Intent intentFromGallery = new Intent(RecruitResultActivity.this, PhotoSelectorActivity.class);
                        // "key_max" set to 1 limits the selector to a single photo, which is why
                        // onActivityResult reads only the first entry.
                        intentFromGallery.putExtra("key_max", 1);
                        intentFromGallery.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(intentFromGallery, PICK_PHOTO_REQUEST);
                        photoDialog.dismiss();
                        break;
                    case R.id.lt_cancel:
                        photoDialog.dismiss();
                        break;

                }

            }

        };
        photographLayout.setOnClickListener(click);
        photoAlbumLayout.setOnClickListener(click);
        cancelLayout.setOnClickListener(click);

    }

    /**
     * Asks the camera app to write a full-size JPEG to a file in the storage directory and
     * remembers that path in photoPath for the crop step.
     */
    public void openCamera() {
        String filePath = AppConstants.STORAGE_DIR;
        // The current time in milliseconds names the file, so each capture gets a new name.
        String fileName = System.currentTimeMillis() + ".jpeg";

        File dirFile = new File(filePath);
        // mkdir creates only the last directory level and reports failure through its return
        // value, which is ignored.
        dirFile.mkdir();

        // Built by plain concatenation, so it names the same file as the camera output only when
        // STORAGE_DIR ends with a path separator.
        photoPath = filePath + fileName;

        File file = new File(filePath, fileName);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write to this file, so the result intent carries no image
        // data and the file at photoPath is read instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath, fileName)));
        startActivityForResult(intent, TAKE_PHOTO_REQUEST);
    }

    /**
     * 调用系统裁剪
     *
     * @param uri
     */
    public void cropPhoto(Uri uri) {
        // Crop settings: "crop" turns cropping on, the aspect extras fix a 1:1 ratio, the output
        // extras request a 150 by 150 image, and "return-data" returns that bitmap in the result
        // extras under "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PHOTO_REQUEST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath lives only in memory, and the activity can be recreated while the camera runs,
        // so it is saved here and restored below for the TAKE_PHOTO_REQUEST result.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path written in onSaveInstanceState; it is null if no photo was started
        // before the recreation.
        photoPath = savedInstanceState.getString("photoPath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理从相册选择结果
        if (PICK_PHOTO_REQUEST == requestCode) {
            // The photo selector returns its choice as a serializable "photos" list; its first
            // entry's path becomes photoPath and goes on to the crop step.
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                List<PhotoInfo> selectedPhotos = (List<PhotoInfo>) bundle.getSerializable("photos");
                photoPath = selectedPhotos.get(0).getPath();
                Uri uri = Uri.fromFile(new File(photoPath));

                cropPhoto(uri);
            }
        } else if (TAKE_PHOTO_REQUEST == requestCode) {

            // The camera result is cropped only when the camera reports RESULT_OK and a target
            // path is known, so a cancelled capture does not start a crop.
            if (resultCode == RESULT_OK && photoPath != null) {
                cropPhoto(Uri.fromFile(new File(photoPath)));
            }
        } else if (CROP_PHOTO_REQUEST == requestCode) {
            if (data != null && data.getExtras() != null) {
                // The 150 by 150 bitmap requested in cropPhoto is shown as the preview; the upload
                // data is built separately by encodePhoto from the file at photoPath.
                Bitmap bitmap = data.getExtras().getParcelable("data");
                headImage.setImageBitmap(bitmap);
                encodePhoto();
            }
        }
    }

    /**
     * Runs on a new thread so compressing and encoding the image do not block the UI; the result
     * lands in photoBase64, which onEndTitleClick and uploadPhoto read later.
     */
    public void encodePhoto() {
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();

                // compressImage returns a path, which replaces photoPath, so the Base64 below is
                // read from the file it names.
                photoPath = FileUtils.compressImage(photoPath);

                photoBase64 = FileUtils.readFileAsBase64(new File(photoPath));

            }
        }.start();
    }

    /**
     * Each selector action below opens a SelectorDialog over one RecruitOptions list and writes
     * the chosen text both to its field and to the matching userInfo part, so no copy step is
     * needed at save time.
     */
    public void actionIdType(View source) {
        new SelectorDialog(this, RecruitOptions.certTypes, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                idTypeField.setText(text);
                userInfo.param.basicInfo.idType = text;
            }
        });
    }

    /**
     * Writes the chosen gender into basicInfo, which fillResumeForm points at the loaded basic
     * resume object.
     */
    public void actionSex(View source) {
        new SelectorDialog(RecruitResultActivity.this, RecruitOptions.genders, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                sexField.setText(text);
                userInfo.param.basicInfo.gender = text;
            }
        });
    }

    public void actionMarry(View source) {
        new SelectorDialog(this, RecruitOptions.maritalStatus, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                maritalField.setText(text);
                userInfo.param.detailInfo.marital = text;
            }
        });
    }

    /**
     * Each date action opens a picker that starts on today's date and, on confirmation, stores the
     * chosen day as "yyyy-MM-dd" text in the field and in userInfo.
     */
    public void actionBirth(View source) {
        final Calendar calendar = Calendar.getInstance();
        new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // Calendar months count from zero, as the picker's do, so month 0 is January and
                // the MM pattern prints it as "01".
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = format.format(calendar.getTime());
                birthDateField.setText(date);
                userInfo.param.basicInfo.birthday = date;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Writes the chosen graduation status into eduInfo; the education level, diploma and English
     * level actions below follow the same pattern.
     */
    public void actionEduStatus(View source) {
        new SelectorDialog(this, RecruitOptions.candidateTypes, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                eduStatusField.setText(text);
                userInfo.param.eduInfo.graStatus = text;
            }
        });
    }

    public void actionEduLevel(View source) {
        new SelectorDialog(this, RecruitOptions.educationLevels, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                eduLevelField.setText(text);
                userInfo.param.eduInfo.qualifications = text;
            }
        });
    }

    /**
     * Same date flow as actionBirth, stored as the education start time.
     */
    public void actionStartTime(View source) {
        final Calendar calendar = Calendar.getInstance();
        new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = format.format(calendar.getTime());
                eduStartTimeField.setText(date);
                userInfo.param.eduInfo.startTime = date;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Same date flow, stored as the education end time.
     */
    public void actionEndTime(View source) {
        final Calendar calendar = Calendar.getInstance();
        new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = format.format(calendar.getTime());
                eduEndTimeField.setText(date);
                userInfo.param.eduInfo.endTime = date;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Same date flow, stored in applyInfo as the time training can start.
     */
    public void actionTrainTime(View source) {
        final Calendar calendar = Calendar.getInstance();
        new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = format.format(calendar.getTime());
                trainTimeField.setText(date);
                userInfo.param.applyInfo.trainableTime = date;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Same date flow, stored in applyInfo as the application time.
     */
    public void actionApplyTime(View source) {
        final Calendar calendar = Calendar.getInstance();
        new SoftInputDatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String date = format.format(calendar.getTime());
                applyTimeField.setText(date);
                userInfo.param.applyInfo.applyTime = date;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Writes the chosen diploma type into eduInfo.
     */
    public void actionDiplomaType(View source) {
        new SelectorDialog(this, RecruitOptions.diplomaTypes, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                diplomaField.setText(text);
                userInfo.param.eduInfo.diploma = text;
            }
        });
    }

    /**
     * Writes the chosen English level into eduInfo.
     */
    public void actionEngLevel(View source) {
        new SelectorDialog(this, RecruitOptions.englishLevels, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                languageLevelField.setText(text);
                userInfo.param.eduInfo.languageLvl = text;
            }
        });
    }

    /**
     * Writes the chosen crew position into workInfo as its duty.
     */
    public void actionFlyPosition(View source) {
        new SelectorDialog(this, RecruitOptions.crewPositions, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                flyPositionField.setText(text);
                userInfo.param.workInfo.duty = text;
            }
        });
    }

    /**
     * Writes the chosen employment state into workInfo; onEndTitleClick copies the field again on
     * save.
     */
    public void actionJobStatus(View source) {
        new SelectorDialog(this, RecruitOptions.employmentStates, new SelectorDialog.ItemSelectListener() {

            @Override
            public void onItemSelected(String text) {
                jobStatusField.setText(text);
                userInfo.param.workInfo.jobCondition = text;
            }
        });
    }

    /**
     * Save action: copies every free-text field into userInfo, which selector and date actions
     * have already updated, then sends the update.
     */
    @Override
    protected void onEndTitleClick() {
        super.onEndTitleClick();

        // These fields are typed freely and have no listener, so this copy is the only place their
        // edits reach userInfo.
        userInfo.param.basicInfo.age = ageField.getText().toString();
        userInfo.param.basicInfo.email = emailField.getText().toString();
        userInfo.param.basicInfo.height = heightField.getText().toString();
        userInfo.param.basicInfo.idNo = idNumberField.getText().toString();
        userInfo.param.basicInfo.mobileNo = mobileNoField.getText().toString();
        userInfo.param.basicInfo.name = nameField.getText().toString();
        userInfo.param.basicInfo.nativePlace = nativePlaceField.getText().toString();
        userInfo.param.basicInfo.weight = weightField.getText().toString();

        userInfo.param.detailInfo.marital = maritalField.getText().toString();
        userInfo.param.detailInfo.nation = nationField.getText().toString();

        userInfo.param.eduInfo.languageGrade = languageScoreField.getText().toString();
        userInfo.param.eduInfo.major = majorField.getText().toString();
        userInfo.param.eduInfo.otherLanguageGrade = otherLanguageScoreField.getText().toString();
        userInfo.param.eduInfo.school = schoolField.getText().toString();

        userInfo.param.workInfo.company = flightHistoryField.getText().toString();
        userInfo.param.workInfo.techLvl = techLevelField.getText().toString();
        userInfo.param.workInfo.workTime = flightHoursField.getText().toString();
        // Job condition and the three apply values are copied from their fields here even though
        // their dialogs set them already, so the field text decides what is sent.
        userInfo.param.workInfo.jobCondition = jobStatusField.getText().toString();

        userInfo.param.applyInfo.applySite = applyStationField.getText().toString();
        userInfo.param.applyInfo.applyTime = applyTimeField.getText().toString();
        userInfo.param.applyInfo.trainableTime = trainTimeField.getText().toString();
        
        // A newly taken photo (Base64) replaces the picture reference loaded from the server.
        if (photoBase64 != null) userInfo.param.picFile = photoBase64;

        // Sends the update directly, not through uploadPhoto, so picFile carries the Base64 text
        // itself when a new photo exists.
        submitResume();
    }

    /**
     * A message whose what is R.id.do_finish starts the upload-then-submit chain; any other
     * message is ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case R.id.do_finish:
                    uploadPhoto();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the Base64 photo alone; setting uploadPending first makes onSuccess read the returned
     * file name and then call submitResume.
     */
    private void uploadPhoto() {
        uploadPending = true;
        JSONObject param = new JSONObject();
        // Sent under "picFile", the same key the resume update uses for the picture reference.
        JsonUtil.putString(param, "picFile", photoBase64);
        getHttpClientSilently().post(
                RecruitResultActivity.this, "ResumAction_imgAccpet",
                param);
    }

    /**
     * Serializes userInfo.param with Gson and re-parses it into a JSONObject because the HTTP
     * client posts JSONObjects.
     */
    private void submitResume() {
        // Set before posting so the reply is routed to the submit branch of onSuccess.
        submitPending = true;
        Gson gson = new Gson();
        String json = gson.toJson(userInfo.param);
        try {
            JSONObject jsonobj = new JSONObject(json);
            getHttpClient().post(
                    RecruitResultActivity.this, "ResumAction_update",
                    jsonobj);
        } catch (JSONException e) {
            // A JSONException means the request is never posted and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }
}
