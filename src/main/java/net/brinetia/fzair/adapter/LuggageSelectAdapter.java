/*
 * Lists luggage fares as single-choice rows. Each row shows the product weight with "KG" removed
 * and the channel fare after a ¥ sign. Selection is held in checkedMap (index to checked),
 * selectedPosition and the public selected flag. selectItem updates them and redraws, and getView
 * paints each checkbox from the map. The constructor builds the map and then selects the first
 * fare, so getSelectedPosition returns 0 until a row is tapped.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.LuggageProductBean;

public class LuggageSelectAdapter extends BaseAdapter {
    private int selectedPosition;// 选中的位置
    private Context context;
    private List<LuggageProductBean.productFare> fares;

    /**
     * Becomes true once any item has been picked, and the constructor's selectItem(0) already sets
     * it.
     */
    public boolean selected=false;

    /**
     * Holds one entry per fare index. getView unboxes the entries directly, so the map must cover
     * every position the adapter reports.
     */
    private HashMap<Integer, Boolean> checkedMap;

    public LuggageSelectAdapter(Context context, List<LuggageProductBean.productFare> fares) {
        this.context = context;
        this.fares = fares;
        // initCheckedMap must run first, because selectItem writes into checkedMap, and that map
        // is only created for a non-null fares list.
        initCheckedMap();
        selectItem(0);
    }

    @Override
    public int getCount() {
        return fares == null ? 0 : fares.size();
    }

    @Override
    public Object getItem(int position) {
        return fares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LuggageSelectHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_luggage_select_item, null);
            holder = new LuggageSelectHolder();
            holder.weightLayout = (LinearLayout) convertView.findViewById(R.id.lt_weight);
            holder.weightText = (TextView) convertView.findViewById(R.id.tv_weight);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_weight_select);
            holder.originPriceLabel = (TextView) convertView.findViewById(R.id.tv_origin_price);
            holder.originPriceValue = (TextView) convertView.findViewById(R.id.tv_origin_price_value);
            holder.salePriceValue = (TextView) convertView.findViewById(R.id.tv_sale_price_value);
            convertView.setTag(holder);
        } else {
            holder = (LuggageSelectHolder) convertView.getTag();
        }

        // The listener is attached to each row every bind, so a recycled row selects the position
        // it now shows.
        holder.weightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });

        if (checkedMap.get(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A product name such as 20KG is shown as 20.
        holder.weightText.setText(fares.get(position).product.productName.replace("KG", ""));

        holder.salePriceValue.setText("\u00a5" + fares.get(position).channleFare);

        return convertView;
    }

    class LuggageSelectHolder {
        private LinearLayout weightLayout;
        private TextView weightText;
        private CheckBox checkBox;

        private TextView originPriceLabel;
        private TextView originPriceValue;
        private TextView salePriceValue;
    }

    /**
     * Moves the single check. With 0 selected, selectItem(2) unchecks 0, checks 2 and stores 2.
     * Picking the current item again keeps it checked instead of toggling it off.
     */
    public void selectItem(int position) {
        if(selected){
            if(selectedPosition==position){
                checkedMap.put(position, true);
                selected=true;
            }else{
                checkedMap.put(selectedPosition, false);
                checkedMap.put(position, true);
                selectedPosition=position;
            }
        }else {
            selected=true;
            selectedPosition=position;
            checkedMap.put(selectedPosition, true);
        }

        notifyDataSetChanged();
    }

    public void initCheckedMap() {
        if (fares != null) {
            checkedMap = new HashMap<>();
            for (int i = 0; i < fares.size(); i++) {
                checkedMap.put(i, false);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
