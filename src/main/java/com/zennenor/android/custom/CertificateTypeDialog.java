/*
 * Opens a single-choice list of the names in AppConstants.CERT_TYPE_NAMES in a dialog as soon as
 * it is constructed. Tapping a row reports its index and name to the listener, if one is set by
 * then, and closes the dialog. setSelectedIndex and setOnItemSelectedListener are called after
 * construction, while the dialog is already showing.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.constant.AppConstants;
import net.brinetia.fzair.R;

/**
 * 证件类型选择，构造时即显示
 */
public class CertificateTypeDialog {

    private CustomDialog dialog;
    private ListView listView;
    private OnItemSelectedListener listener;

    public CertificateTypeDialog(Activity activity) {
        dialog = new CustomDialog(activity, R.layout.dialog_certificate_type, R.style.theme_dialog);
        listView = (ListView) dialog.findViewById(R.id.lv_certificate_type);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.list_item_certificate_type, AppConstants.CERT_TYPE_NAMES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The listener is read at tap time, so one set after the constructor returns still
                // works.
                if (listener != null) {
                    // pos indexes the same array the adapter shows, so the name matches the tapped
                    // row.
                    listener.onItemSelected(pos, AppConstants.CERT_TYPE_NAMES[pos]);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Marks the current choice in the already visible list.
     */
    public void setSelectedIndex(int index) {
        // Only highlights the row; the listener is not notified.
        listView.setItemChecked(index, true);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String itemText);
    }

}
