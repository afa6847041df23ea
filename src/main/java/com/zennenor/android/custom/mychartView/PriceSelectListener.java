/*
 * Receives the selected index and flight each time the trend view draws its selection.
 */
package com.zennenor.android.custom.mychartView;

import net.brinetia.fzair.bean.PriceTrendEntity;

public interface PriceSelectListener {
    void onPriceSelected(int position, PriceTrendEntity.FlightBean bean);
}
