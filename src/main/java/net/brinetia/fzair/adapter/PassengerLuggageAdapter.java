/*
 * Builds one row per passenger with a radio group offering no luggage plus one button per fare.
 * The chosen fare is written straight onto the passenger object, and the listener gets the whole
 * passenger list after each change, so the screen can read every choice from it.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.LuggageProductBean;
import net.brinetia.fzair.bean.ReserveParamBean;
import net.brinetia.fzair.business.luggagereserve.LuggageReserveSelectActivity;

/**
 * 每位乘机人一行，选择一档预付费行李（或不购买）；选择后把所选价格记在乘机人上并通知页面
 */
public class PassengerLuggageAdapter extends BaseAdapter {
    private Context context;
    private List<ReserveParamBean.Passenger> passengers;
    private List<LuggageProductBean.productFare> fares;
    private LuggageReserveSelectActivity.PassengerSelectListener listener;

    public PassengerLuggageAdapter(Context context, List<ReserveParamBean.Passenger> passengers,
            List<LuggageProductBean.productFare> fares, LuggageReserveSelectActivity.PassengerSelectListener listener) {
        this.context = context;
        this.passengers = passengers;
        this.fares = fares;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return passengers == null ? 0 : passengers.size();
    }

    @Override
    public Object getItem(int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_passenger_luggage, parent, false);
        }
        final ReserveParamBean.Passenger passenger = passengers.get(position);
        ((TextView) convertView.findViewById(R.id.tv_passenger_name)).setText(passenger.name);
        RadioGroup group = (RadioGroup) convertView.findViewById(R.id.rg_luggage);
        // The row may be recycled, so the old listener is removed first; otherwise rebuilding and
        // re-checking the buttons would write choices onto the passenger the row showed before.
        group.setOnCheckedChangeListener(null);
        group.removeAllViews();
        group.clearCheck();
        for (int i = -1; i < fares.size(); i++) {
            RadioButton button = new RadioButton(context);
            // Button ids are 1 for no luggage and fare index plus 2, keeping them positive; with
            // two fares the ids are 1, 2 and 3.
            button.setId(i + 2);
            button.setText(i < 0 ? "不需要" : fares.get(i).product.productName + " ¥" + fares.get(i).channleFare);
            group.addView(button);
            // Fares are matched by object identity, so the passenger must hold the very object
            // from this fares list.
            boolean chosen = i < 0 ? passenger.productFare == null : passenger.productFare == fares.get(i);
            if (chosen) group.check(i + 2);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                // Reverses the id scheme: id 3 selects fares.get(1), id 1 clears the choice.
                passenger.productFare = checkedId == 1 ? null : fares.get(checkedId - 2);
                listener.onPassengerSelected(passengers);
            }
        });
        return convertView;
    }
}
