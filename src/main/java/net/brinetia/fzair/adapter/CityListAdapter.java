/*
 * Feeds a sticky-header city picker list in which up to two leading entries are drawn as grids of
 * history and hot cities, and every later entry is a single city row. setCities stores the list.
 * It then rebuilds the history/hot flags that getItemViewType reads and the letter-to-position map
 * used by getPositionForLetter, and asks the list to redraw. The grid rows draw from the separate
 * lists copied in by setHistoryCities and setHotCities. getHeaderView and getHeaderId group rows
 * by each city's order string. Taps on a grid cell or a city row all go to the one
 * OnCityClickListener, if one is set.
 */
package net.brinetia.fzair.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennenor.android.custom.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.CityInfo;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 城市列表适配器
 */
@SuppressLint("DefaultLocale")
public class CityListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Three row layouts: 0 is the history grid, 1 the hot-city grid and 2 a single city row,
     * matching the values getItemViewType returns.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    private OnCityClickListener cityClickListener;

    private Context context;
    private LayoutInflater inflater;// 将xml文件转换为view对象
    private List<CityInfo> cities;
    private List<CityInfo> hotCities = new ArrayList<CityInfo>();// 热门城市ArrayList
    private List<CityInfo> historyCities = new ArrayList<CityInfo>();// 历史城市

    /**
     * Maps a section key (history, hot, or an upper-case initial) to the first position of that
     * section; it is null until setCities runs, so getPositionForLetter must not be called before
     * setCities.
     */
    private HashMap<String, Integer> letterIndex;
    /**
     * Set by buildLetterIndex from the first two cities; getItemViewType uses them to decide which
     * leading positions are grids.
     */
    private boolean hasHistory = false;
    private boolean hasHotCities = false;

    /**
     * The constructor builds neither the letter index nor the flags, so until setCities is called
     * every position is treated as a city row.
     */
    public CityListAdapter(Context context, List<CityInfo> cities) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.cities = cities;
    }

    /**
     * Copies the entries into the adapter's own list rather than keeping the caller's list; it
     * does not redraw, so the grid shows them the next time its row is built, for example after
     * setCities.
     */
    public void setHotCities(List<CityInfo> hotCities) {
        this.hotCities.clear();
        this.hotCities.addAll(hotCities);
    }

    public void setHistoryCities(List<CityInfo> historyCities) {
        this.historyCities.clear();
        this.historyCities.addAll(historyCities);
    }

    public void setCities(List<CityInfo> cities) {
        this.cities = cities;
        buildLetterIndex();
        notifyDataSetChanged();
    }

    /**
     * Expects at least two cities and a non-empty pinyin on each city row. Entry 0 marks a history
     * grid when its history date is non-empty, otherwise a hot grid when it is a hot city. Entry 1
     * marks a hot grid when it is a hot city.
     */
    private void buildLetterIndex() {
        letterIndex = new HashMap<String, Integer>();
        hasHistory = false;
        hasHotCities = false;
        if (!TextUtils.isEmpty(cities.get(0).getHisDate())) {
            letterIndex.put("历史", 0);
            hasHistory = true;
        } else if (cities.get(0).isHotCity()) {
            letterIndex.put("热门", 0);
            hasHotCities = true;
        }
        if (cities.get(1).isHotCity()) {
            letterIndex.put("热门", 1);
            hasHotCities = true;
        }
        // Records the first position of each new initial letter, starting after the leading grid
        // entries; e.g. pinyin "beijing" at 2 and "chengdu" at 5 give B=2, C=5.
        int start = (hasHistory ? 1 : 0) + (hasHotCities ? 1 : 0);
        for (int i = start; i < cities.size(); i++) {
            String letter = cities.get(i).getCityPinYin().substring(0, 1).toUpperCase();
            // The first city row always starts its letter, whatever grid entry is above it.
            String prevLetter = i > start ? cities.get(i - 1).getCityPinYin().substring(0, 1).toUpperCase() : "";
            if (!TextUtils.equals(letter, prevLetter)) {
                letterIndex.put(letter, i);
            }
        }
    }

    /**
     * Returns -1 for a key that was never recorded, so callers can tell an absent letter from
     * position 0, which belongs to a leading grid.
     */
    public int getPositionForLetter(String letter) {
        Integer position = letterIndex.get(letter);
        return position == null ? -1 : position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * With both grids, positions 0 and 1 map to types 0 and 1. With only a hot grid, position 0
     * maps to 1. With only history, position 0 maps to 0. Every later position, or every position
     * when there is no grid, maps to 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHistory && hasHotCities) {
            return position >= 2 ? 2 : position;
        } else if (!hasHistory && hasHotCities) {
            return position >= 1 ? 2 : 1;
        } else if (hasHistory && !hasHotCities) {
            return position >= 1 ? 2 : 0;
        } else {
            return 2;
        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HotCityViewHolder {
        TextView nameText;
    }

    class HeaderViewHolder {
        TextView letterText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HotCityViewHolder viewHolder;
        // Grid rows ignore convertView and inflate a fresh grid with a new HotCityAdapter on every
        // call, so each draw reflects the current history or hot list.
        switch (getItemViewType(position)) {
            case 0:
                convertView = inflater.inflate(R.layout.view_hot_city, parent, false);
                MyGridView HotCityGrid = (MyGridView) convertView.findViewById(R.id.gridview_hot_city);
                final HotCityAdapter adapter = new HotCityAdapter(context, historyCities);
                HotCityGrid.setAdapter(adapter);
                // Turns a tap on a grid cell into the city that this grid's adapter holds at the
                // tapped index.
                HotCityGrid.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        if (cityClickListener != null) {
                            cityClickListener.onCityClick(adapter.getCity(position));
                        }
                    }

                });
                break;
            case 1:
                convertView = inflater.inflate(R.layout.view_hot_city, parent, false);
                HotCityGrid = (MyGridView) convertView.findViewById(R.id.gridview_hot_city);
                final HotCityAdapter adapter2 = new HotCityAdapter(context, hotCities);
                HotCityGrid.setAdapter(adapter2);
                HotCityGrid.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        if (cityClickListener != null) {
                            cityClickListener.onCityClick(adapter2.getCity(position));
                        }
                    }

                });
                break;

            case 2:
                if (convertView == null) {
                    viewHolder = new HotCityViewHolder();
                    convertView = inflater.inflate(R.layout.activity_select_city_item, parent, false);
                    viewHolder.nameText = (TextView) convertView.findViewById(R.id.text);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (HotCityViewHolder) convertView.getTag();
                }
                // Shows the city name followed by the second name in full-width parentheses.
                viewHolder.nameText.setText(cities.get(position).getCityName() + "（"
                        + cities.get(position).getName() + "）");

                // The listener is set again on every bind so a recycled row reports the city at
                // its current position, not the one it was first built for.
                viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (cityClickListener != null) {
                            cityClickListener.onCityClick(cities.get(position));
                        }
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.activity_select_city_item_header, parent, false);
            holder.letterText = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The two section names are shown whole; any other order string is cut to its first
        // character in upper case, e.g. "beijing" gives "B".
        String component = cities.get(position).getOrderStr();
        String text;
        if (component.equals("历史城市") || component.equals("热门城市")) {
            text = component;
        } else {
            text = "" + component.toUpperCase().subSequence(0, 1).charAt(0);
        }
        holder.letterText.setText(text);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        long subItemId = -1;
        if (cities.size() > position) {
            String component = cities.get(position).getOrderStr();
            if (component.equals("历史城市")) {
                subItemId = 0;
            } else if (component.equals("热门城市")) {
                subItemId = 1;
            } else {
                subItemId = component.toUpperCase().subSequence(0, 1).charAt(0);
            }
        }
        return subItemId;
    }

    /**
     * 设置城市的点击事件
     */
    public interface OnCityClickListener {
        void onCityClick(CityInfo city);
    }

    /**
     * A null listener makes every tap do nothing, because each call site checks it first.
     */
    public void setOnCityClickListener(OnCityClickListener listener) {
        cityClickListener = listener;
    }

}
