/*
 * Collects a recruitment application from four sub-form screens and an ID photo, then passes it to
 * RecruitStatementActivity. Each sub-form is started for a result and given its last returned JSON
 * so it can pre-fill. onActivityResult stores the returned JSON, parses it into the matching
 * section of userInfo and, for the basic, education and apply-info forms, sets a filled flag. The
 * photo goes from the picker dialog to the camera or album, then through the system crop, then to
 * background compression and Base64 encoding, and finally to uploadHandler, which posts it.
 * actionNext checks the photo and the three flags before handing userInfo on; the work section is
 * optional.
 */
package net.brinetia.fzair.recruitment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.photoselector.ui.PhotoSelectorActivity;

import photo.PhotoInfo;

import java.io.File;
import java.util.List;

import app.constant.AppConstants;
import net.brinetia.fzair.R;
import net.brinetia.fzair.base.BaseHasTopActivity;
import net.brinetia.fzair.bean.RecruitUserInfoBean;
import net.brinetia.fzair.util.FileUtils;
import net.brinetia.fzair.util.JsonUtil;
import net.brinetia.fzair.util.ToastUtil;

import org.json.JSONObject;

public class RecruitFormActivity extends BaseHasTopActivity {

	/**
	 * Request codes 17 to 23 are all distinct, so onActivityResult can tell each launched screen's
	 * result apart by code alone.
	 */
	private static final int REQUEST_CROP = 18;
	private static final int REQUEST_CAMERA = 19;
	protected static final int REQUEST_PHOTO_SELECT = 17;
	
	private static final int REQUEST_BASIC_FORM = 20;
	private static final int REQUEST_EDU_FORM = 21;
	private static final int REQUEST_WORK_FORM = 22;
	private static final int REQUEST_APPLY_INFO_FORM = 23;
	
	@Override
	protected int getLayoutResId() {
		setTopTitle(R.string.recruit_form, -1,false);
		return R.layout.activity_recruit_form_main;
	}
	
	@Override
	protected void initViews() {
		readIntentExtras();
		bindViews();
	}
	
	private void readIntentExtras() {
		// getStringExtra returns null when the caller gave no "EXTRA_ID", so cityId can be null.
		this.userInfo.param.cityId = getIntent().getStringExtra("EXTRA_ID");
	}

	private void bindViews() {
		this.idPicView = (ImageView) findViewById(R.id.img_id_pic);
	}


	/**
	 * The checks stop at the first missing piece and show one toast for it, with the photo checked
	 * first; its message depends on uploadFailed. Work info has no flag and is never required.
	 */
	public void actionNext(View v){
		
		if(TextUtils.isEmpty(userInfo.param.picFile)){
			if(this.uploadFailed){
	        	ToastUtil.show(this, "证件照上传失败，请重新上传", 500);
			}else{
	        	ToastUtil.show(this, "还未上传证件照", 500);
			}
			
			return;
		}
		
		if(!basicFilled){
        	ToastUtil.show(this, "请填写基本信息", 500);
        	return;
		}
		
		if(!eduFilled){
        	ToastUtil.show(this, "请填写教育信息", 500);
        	return;
		}
		
		if(!applyInfoFilled){
        	ToastUtil.show(this, "请填写应聘信息", 500);
        	return;
		}
		

		new Gson().toJson(userInfo);
		
		Intent intent=new Intent(RecruitFormActivity.this,RecruitStatementActivity.class);
		Bundle bundle=new Bundle();
		// putSerializable only compiles because RecruitUserInfoBean is Serializable, and every
		// object it holds must be serializable too, or the intent cannot be sent.
		bundle.putSerializable("json", userInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Both JSON strings are null until the basic form first returns RESULT_OK, so the form opens
	 * empty the first time.
	 */
	public void actionBasicForm(View v){
		Intent intent=new Intent(RecruitFormActivity.this,RecruitFormBasicActivity.class);
		intent.putExtra("json", basicJson);
		intent.putExtra("jsonDetail", basicDetailJson);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivityForResult(intent, REQUEST_BASIC_FORM);
	}
	
	public void actionEduForm(View v){
		Intent intent=new Intent(RecruitFormActivity.this,RecruitFormEduActivity.class);
		intent.putExtra("json", eduJson);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_EDU_FORM);
	}
	
	
	public void actionWorkForm(View v){
		Intent intent=new Intent(RecruitFormActivity.this,RecruitFormWorkActivity.class);
		intent.putExtra("json", workJson);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_WORK_FORM);
	}
	
	public void actionApplyInfoForm(View v){
		Intent intent=new Intent(RecruitFormActivity.this,RecruitFormEmployActivity.class);
		intent.putExtra("json", applyInfoJson);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_APPLY_INFO_FORM);
	}

	
	public void actionPicSelect(View v){
		
		showPhotoPickerDialog(this);
	}

	/**
	 * Kept as a field so pickerClickListener can dismiss it; each call to showPhotoPickerDialog
	 * replaces it.
	 */
	private Dialog pickerDialog;

	/**
	 * Path of the image being handled: the camera target or album pick first, then the compressed
	 * file written by compressAndEncodeImage.
	 */
	private String picPath;
	private ImageView idPicView;
	// set once the picture has been processed and its upload attempted
	private boolean uploadFailed=false;
	
	/**
	 * Names the photo after the current time in milliseconds, for example "<millis>.jpeg" inside
	 * STORAGE_DIR.
	 */
	public void openCamera() {
	    String dirName = AppConstants.STORAGE_DIR;
	    String fileName = String.valueOf(System.currentTimeMillis()) + ".jpeg";
	    File file = new File(dirName);
	    // mkdir creates only the last directory level, so the parent of STORAGE_DIR has to exist
	    // already.
	    file.mkdir();

	    // The strings are joined directly here, so picPath names the same file as fsFile only when
	    // STORAGE_DIR ends with a path separator.
	    picPath = dirName + fileName;

	    File fsFile = new File(dirName, fileName);
	    Intent imgCapIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // With EXTRA_OUTPUT the camera writes the image to this file, which is why the
	    // REQUEST_CAMERA branch reads picPath instead of the result intent.
	    imgCapIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fsFile));
	    startActivityForResult(imgCapIntent,REQUEST_CAMERA);
	}	
	/**
	 * Every branch dismisses the dialog; the album branch limits the selection to one photo
	 * through "key_max".
	 */
	View.OnClickListener pickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_photograph:
				openCamera();
				pickerDialog.dismiss();
				break;
			case R.id.lt_photo_album:
				Intent intent = new Intent(RecruitFormActivity.this, PhotoSelectorActivity.class);
				intent.putExtra("key_max", 1); // 最多选择照片数量
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, REQUEST_PHOTO_SELECT);
				pickerDialog.dismiss();
				break;
			case R.id.lt_cancel:
				pickerDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Sizes the content to the full display and sets the window's y offset to the display height.
	 * It shows the dialog, closes it on an outside touch, and returns the same dialog it stores in
	 * pickerDialog.
	 */
	private Dialog showPhotoPickerDialog(Activity activity) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_picupload_selector, null);
		pickerDialog = new Dialog(activity, R.style.theme_dialog);
		
		pickerDialog.setContentView(view, new ViewGroup.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight()));
		android.view.Window window = pickerDialog.getWindow();
		setPickerClickListeners(view);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		window.setWindowAnimations(R.style.dialog_Anim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		pickerDialog.onWindowAttributesChanged(wl);
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.show();
		return pickerDialog;
	}

	private void setPickerClickListeners(View view) {
		LinearLayout photographLayout = (LinearLayout) view
				.findViewById(R.id.lt_photograph);
		LinearLayout photoAlbumLayout = (LinearLayout) view
				.findViewById(R.id.lt_photo_album);
		LinearLayout cancelLayout = (LinearLayout) view
				.findViewById(R.id.lt_cancel);
		photographLayout.setOnClickListener(pickerClickListener);
		photoAlbumLayout.setOnClickListener(pickerClickListener);
		cancelLayout.setOnClickListener(pickerClickListener);
	}
	
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the UI
     * thread, so handleMessage runs there even though the message comes from the worker thread.
     */
    Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case R.id.do_finish:
                	
                	uploadFailed = true;
                	

                	// Sends the Base64 image under the key "picFile" to the action named
                	// "ResumAction_imgAccpet".
                	JSONObject jsonObject = new JSONObject();
                	JsonUtil.putString(jsonObject, "picFile", picFileData);
                	getHttpClientSilently().post(RecruitFormActivity.this, "ResumAction_" + "imgAccpet", jsonObject);

                	
                    break;
            }
        }

    };

	/**
	 * One bean collects every section; each accepted sub-form result overwrites its own part of
	 * param.
	 */
	private RecruitUserInfoBean userInfo = new RecruitUserInfoBean();
	/**
	 * Raw JSON from the last accepted result of each form, kept only to pre-fill that form when it
	 * is reopened.
	 */
	private String basicJson;
	private String basicDetailJson;

	private String eduJson;

	/**
	 * Set only on RESULT_OK from the matching form and never reset, so a later cancel keeps the
	 * earlier data.
	 */
	private boolean basicFilled = false;

	private boolean eduFilled = false;

	private String workJson;

	private String applyInfoJson;



	private boolean applyInfoFilled = false;

	private String picFileData;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Form results are used only on RESULT_OK, and then data.getExtras() must be non-null.
		if(REQUEST_BASIC_FORM == requestCode){
			if(resultCode == RESULT_OK){
				// The keys "basic" and "detial" must match the ones
				// RecruitFormBasicActivity.saveAndFinish writes.
				basicJson = data.getExtras().getString("basic");
				basicDetailJson = data.getExtras().getString("detial");
				
				userInfo.param.basicInfo = new Gson().fromJson(basicJson, RecruitUserInfoBean.BasicForm.class);
				userInfo.param.detailInfo = new Gson().fromJson(basicDetailJson, RecruitUserInfoBean.DetailForm.class);
				
				basicFilled = true;
			}
		}else if(REQUEST_EDU_FORM == requestCode){
			if(resultCode == RESULT_OK){
				eduJson = data.getExtras().getString("edu");
				
				userInfo.param.eduInfo = new Gson().fromJson(eduJson, RecruitUserInfoBean.EduForm.class);

				eduFilled = true;
			}
		}else if(REQUEST_WORK_FORM == requestCode){
			if(resultCode == RESULT_OK){
				workJson = data.getExtras().getString("work");
				
				userInfo.param.workInfo = new Gson().fromJson(workJson, RecruitUserInfoBean.WorkForm.class);
			}
		}else if(REQUEST_APPLY_INFO_FORM == requestCode){
			if(resultCode == RESULT_OK){
				applyInfoJson = data.getExtras().getString("applyInfo");
				
				userInfo.param.applyInfo = new Gson().fromJson(applyInfoJson, RecruitUserInfoBean.EmployForm.class);
				
				applyInfoFilled = true;
			}
		}else if(REQUEST_PHOTO_SELECT == requestCode){
			// This branch does not check resultCode. It relies on a "photos" list being present
			// and takes its first entry, since at most one photo was requested.
			if (data != null && data.getExtras() != null) {
				List<PhotoInfo> photos = (List<PhotoInfo>) data.getExtras().getSerializable("photos");
				PhotoInfo photo = photos.get(0);
				
				picPath =  photo.getPath();

				cropImage(Uri.fromFile(new File(picPath)));
			}
		}else if(REQUEST_CAMERA == requestCode){
			// Only a completed capture with a known target path is passed on to the crop.
			if (resultCode == RESULT_OK && picPath != null) {
				cropImage(Uri.fromFile(new File(picPath)));
			}
		}else if(REQUEST_CROP == requestCode){
			if (data != null && data.getExtras() != null) {
				Bundle bundle = data.getExtras();  
				// Because cropImage asked for return-data, the 150 by 150 crop arrives as a Bitmap
				// under "data" and is only shown; what gets encoded is still the file at picPath.
				Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
				
				idPicView.setImageBitmap(bitmap);
				idPicView.setScaleX(1);
				idPicView.setScaleY(1);
				
				compressAndEncodeImage();
			}
		}
	}
	
	
	
	/**
	 * On a new thread, compresses the file at picPath, switches picPath to the result, and reads
	 * it as Base64. It then stores the data in picFileData and userInfo, and signals uploadHandler
	 * with do_finish.
	 */
	public void compressAndEncodeImage(){
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				picPath = FileUtils.compressImage(picPath);
				picFileData = FileUtils.readFileAsBase64(new File(picPath));
				uploadFailed = true;
				// Filling picFile is what lets actionNext's photo check pass; it is set before the
				// upload request is sent.
				userInfo.param.picFile = picFileData;
				uploadHandler.sendEmptyMessage(R.id.do_finish);
			}
        }.start();		
	}
	
	/**
	 * Asks the system crop activity for a square selection scaled to 150 by 150 and returned
	 * inline; the result comes back under REQUEST_CROP.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}	
	
	@Override
	public void onSuccess(JSONObject json) {
		super.onSuccess(json);
	}
	
}
