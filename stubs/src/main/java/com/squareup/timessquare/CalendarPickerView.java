// Stand-in for the app's fork of times-square's CalendarPickerView: a list of month grids from the
// minimum date (inclusive) to the maximum (exclusive). A tap selects a day (SINGLE) or a start and
// then an end (RANGE). Days show their holiday name (a_2) and their price from the price map
// ("yyyyMMdd" -> text; a price of 0 is none); low-price days (setLowprice, keyed by yyyyMMdd) are marked.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarPickerView extends ListView {
    public enum SelectionMode { SINGLE, RANGE }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            selected.clear();
            invalidateViews();
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            return withSelectedDates(Collections.singletonList(date));
        }

        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            for (Date d : dates) {
                if (d == null || (mode == SelectionMode.SINGLE && !selected.isEmpty())) continue;
                int k = key(d);
                if (k >= min && k < max && !selected.contains(k)) selected.add(k);
            }
            Collections.sort(selected);
            if (!selected.isEmpty()) setSelection((selected.get(0) / 10000 - min / 10000) * 12 + selected.get(0) / 100 % 100 - min / 100 % 100);
            invalidateViews();
            return this;
        }
    }

    private static final String WEEK = "日一二三四五六";
    private final List<Calendar> months = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private final SparseArray<String> holidays = new SparseArray<>();
    private final float dp;
    private SelectionMode mode = SelectionMode.SINGLE;
    private int min, max;
    private Map<String, String> prices;
    private SparseIntArray lowPrices;
    private boolean isDouble;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        setDivider(null);
        setAdapter(new BaseAdapter() {
            public int getCount() {
                return months.size();
            }

            public Object getItem(int position) {
                return months.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
                view.month = months.get(position);
                view.requestLayout();
                view.invalidate();
                return view;
            }
        });
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        min = key(minDate);
        max = key(maxDate);
        months.clear();
        selected.clear();
        Calendar c = Calendar.getInstance();
        c.setTime(minDate);
        c.set(Calendar.DAY_OF_MONTH, 1);
        while (key(c.getTime()) < max) {
            months.add((Calendar) c.clone());
            c.add(Calendar.MONTH, 1);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        return new FluentInitializer();
    }

    public void setPriceMap(Map<String, String> priceMap) {
        prices = priceMap;
        invalidateViews();
    }

    public void setLowprice(SparseIntArray lowPrices) {
        this.lowPrices = lowPrices;
        invalidateViews();
    }

    public void setIsDouble(boolean isDouble) {
        this.isDouble = isDouble;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private static int key(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return key(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static int key(int year, int month, int day) {
        return year * 10000 + (month + 1) * 100 + day;
    }

    /** The day's price text; a price of 0 is no price. */
    private String price(int k) {
        String price = prices.get(String.valueOf(k));
        return price == null || price.replace("¥", "").equals("0") ? null : price;
    }

    private void tapped(int k) {
        if (mode == SelectionMode.SINGLE || selected.size() != 1 || k < selected.get(0)) selected.clear();
        if (!selected.contains(k)) selected.add(k);
        invalidateViews();
        if (listener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(k / 10000, k / 100 % 100 - 1, k % 100);
        listener.onDateSelected(c.getTime());
    }

    private class MonthView extends View {
        Calendar month;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float titleH = 44 * dp, weekH = 28 * dp, cellH = 52 * dp;

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        int firstColumn() {
            return month.get(Calendar.DAY_OF_WEEK) - 1;
        }

        int days() {
            return month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int rows = (firstColumn() + days() + 6) / 7;
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), (int) (titleH + weekH + rows * cellH));
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getY() > titleH + weekH) {
                int col = (int) (e.getX() * 7 / getWidth()), row = (int) ((e.getY() - titleH - weekH) / cellH);
                int day = row * 7 + col - firstColumn() + 1;
                int k = key(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
                if (day >= 1 && day <= days() && k >= min && k < max) tapped(k);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cw = getWidth() / 7f;
            int year = month.get(Calendar.YEAR), m = month.get(Calendar.MONTH);
            text(canvas, year + "年" + (m + 1) + "月", getWidth() / 2f, titleH / 2, 16, 0xFF333333);
            for (int i = 0; i < 7; i++) text(canvas, WEEK.substring(i, i + 1), cw * (i + 0.5f), titleH + weekH / 2, 12, i == 0 || i == 6 ? 0xFFE8483D : 0xFF888888);
            boolean range = mode == SelectionMode.RANGE && selected.size() == 2;
            Calendar day = (Calendar) month.clone();
            for (int d = 1; d <= days(); d++) {
                int index = firstColumn() + d - 1, k = key(year, m, d);
                float left = cw * (index % 7), top = titleH + weekH + cellH * (index / 7), cx = left + cw / 2;
                boolean on = selected.contains(k), enabled = k >= min && k < max;
                if (on || (range && k > selected.get(0) && k < selected.get(1))) {
                    paint.setColor(on ? 0xFFE8483D : 0xFFFDE3E1);
                    canvas.drawRect(left + dp, top + dp, left + cw - dp, top + cellH - dp, paint);
                }
                day.set(Calendar.DAY_OF_MONTH, d);
                String holiday = holidays.get(k);
                if (holiday == null) holidays.put(k, holiday = a_2.a(day));
                int color = !enabled ? 0xFFCCCCCC : on ? 0xFFFFFFFF : 0xFF333333;
                text(canvas, holiday.isEmpty() ? String.valueOf(d) : holiday, cx, top + cellH * 0.38f, holiday.isEmpty() ? 15 : 12, color);
                String below = isDouble && on ? (k == selected.get(0) ? "去" : "返") : prices != null && enabled ? price(k) : null;
                boolean low = lowPrices != null && lowPrices.indexOfKey(k) >= 0;
                if (below != null) text(canvas, below, cx, top + cellH * 0.75f, 10, on ? 0xFFFFFFFF : low ? 0xFF2DB400 : 0xFFFF8A00);
            }
        }

        void text(Canvas canvas, String s, float x, float centreY, float sizeDp, int color) {
            paint.setTextSize(sizeDp * dp);
            paint.setColor(color);
            canvas.drawText(s, x, centreY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
