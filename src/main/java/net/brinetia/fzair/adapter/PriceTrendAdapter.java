/*
 * Shows one row of price data per date, built from a PriceTrendEntity.FlightBean: the date, the
 * weekday, the discount and the lowest sale price. getView inflates a row only once. It caches the
 * row's child views in a holder stored as the row's tag and rebinds that holder for each position.
 * The caller's single click listener is attached to every row. Each row's flight date is stored
 * under the R.id.flight_date tag so the shared listener can tell which date was tapped.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.brinetia.fzair.R;
import net.brinetia.fzair.bean.PriceTrendEntity;
import net.brinetia.fzair.util.AppUtil;
import net.brinetia.fzair.util.DateUtils;

public class PriceTrendAdapter extends BaseAdapter {
    private Context context;
    private List<PriceTrendEntity.FlightBean> flights;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public PriceTrendAdapter(Context context, List<PriceTrendEntity.FlightBean> flights,
                             View.OnClickListener clickListener) {
        this.context = context;
        this.flights = flights;
        this.inflater = LayoutInflater.from(this.context);
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing. getItem and
        // getView still read the list directly and need it to be non-null.
        return flights == null ? 0 : flights.size();
    }

    @Override
    public Object getItem(int position) {
        return flights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PriceTrendViewHolder viewHolder;
        // A recycled row already carries its holder as its tag. Only a fresh row is inflated and
        // searched, which keeps findViewById calls off the scrolling path.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_price_trend_item, null);
            viewHolder = new PriceTrendViewHolder();
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
            viewHolder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.img_arrow_right);
            viewHolder.priceTrendLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_price_trend);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PriceTrendViewHolder) convertView.getTag();
        }

        PriceTrendEntity.FlightBean flight = flights.get(position);
        viewHolder.dateText.setText(AppUtil.parseSegmentCode(flight.flightDate));
        viewHolder.weekText.setText(DateUtils.getWeekdayNameOf(flight.flightDate));
        viewHolder.discountText.setText(flight.discount + "折");
        viewHolder.priceText.setText("¥" + flight.salePrice + "起");

        // The date tag is written on every bind, not only at inflation, because a reused row must
        // report the date of the flight it now shows.
        viewHolder.priceTrendLayout.setTag(R.id.flight_date, flight.flightDate);
        viewHolder.priceTrendLayout.setOnClickListener(clickListener);

        return convertView;
    }

    private class PriceTrendViewHolder {
        private TextView dateText;
        private TextView weekText;
        private TextView discountText;
        private TextView priceText;
        private ImageView arrowImage;
        private RelativeLayout priceTrendLayout;
    }
}
