/*
 * Single-choice list dialog shown as soon as it is constructed. setupDialog creates a CustomDialog
 * at the default five-sixths width, shows it, then fills its list through a SimpleAdapter built
 * from the item strings. Tapping a row reports that row's string to the listener and dismisses the
 * dialog.
 */
package com.zennenor.android.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brinetia.fzair.R;

/**
 * 列表选择控件
 *
 */
public class SelectorDialog {
    private CustomDialog dialog;

    private Context context;
    private String[] items;
    private ItemSelectListener listener;

    public SelectorDialog(Context context, String[] items, ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        setupDialog();
    }

    private void setupDialog() {
        // The context is cast to Activity, so it must be one.
        dialog = new CustomDialog((Activity) context, R.layout.dialog_selector_list, R.style.theme_dialog);
        dialog.show();

        ListView listView = (ListView) dialog.findViewById(R.id.lv_selector);
        SimpleAdapter adapter = new SimpleAdapter(context,
                buildItemList(), R.layout.list_item_selector, new String[]{"title"}, new int[]{R.id.tv_selector_title});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos indexes the same array the adapter was built from: with items {"A", "B"},
                // tapping the second row reports "B".
                listener.onItemSelected(items[pos]);
                dialog.dismiss();
            }
        });

    }

    private List<Map<String, String>> buildItemList() {
        // Each string becomes a one-entry map under the key title, which the adapter binds to
        // tv_selector_title; an empty array gives an empty list.
        List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();

        Map<String, String> item = null;
        for (int i = 0; i < items.length; i++) {
            item = new HashMap<String, String>();
            item.put("title", items[i]);
            itemList.add(item);
        }

        return itemList;
    }

    public interface ItemSelectListener {
        void onItemSelected(String selectedItem);
    }
}
