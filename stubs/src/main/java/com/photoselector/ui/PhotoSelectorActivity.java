// Stand-in for PhotoSelector's PhotoSelectorActivity: lists the device's images (MediaStore),
// newest first; taps pick up to "key_max" of them; the confirm button returns RESULT_OK with the
// extra "photos", an ArrayList<photo.PhotoInfo>.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import photo.PhotoInfo;

public class PhotoSelectorActivity extends Activity {
    public static final String KEY_MAX = "key_max";
    private final List<String> paths = new ArrayList<>();
    private ListView list;
    private Button confirm;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(KEY_MAX, 10);
        loadImages();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (String p : paths) names.add(p.substring(p.lastIndexOf('/') + 1));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        TextView empty = new TextView(this);
        empty.setText("没有可选的照片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        list.setEmptyView(empty);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (count() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + max + "张照片", Toast.LENGTH_SHORT).show();
            }
            updateConfirm();
        });
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        confirm = new Button(this);
        confirm.setOnClickListener(v -> confirm());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        updateConfirm();
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) if (c.getString(0) != null) paths.add(c.getString(0));
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取照片的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private int count() {
        int n = 0;
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) if (checked.valueAt(i)) n++;
        return n;
    }

    private void updateConfirm() {
        int n = count();
        confirm.setText("确定(" + n + "/" + max + ")");
        confirm.setEnabled(n > 0);
    }

    private void confirm() {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) if (checked.valueAt(i)) photos.add(new PhotoInfo(paths.get(checked.keyAt(i))));
        setResult(RESULT_OK, new Intent().putExtra("photos", photos));
        finish();
    }
}
