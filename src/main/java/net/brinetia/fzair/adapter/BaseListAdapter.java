package net.brinetia.fzair.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器的基类
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
