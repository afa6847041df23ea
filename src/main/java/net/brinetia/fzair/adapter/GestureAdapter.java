/*
 * Draws one image cell for each entry of a Boolean list: the pressed icon for true and the plain
 * icon for false. The adapter keeps the caller's list reference, so changes to that list appear on
 * the next redraw.
 */
package net.brinetia.fzair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.brinetia.fzair.R;

/**
 * For gridview gesture display and selected.
 */
public class GestureAdapter extends BaseAdapter {

    private Context context ;
    private List<Boolean> selections;

    public GestureAdapter(Context context,List<Boolean> selections){
        this.context = context;
        this.selections = selections;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, so getView is never asked for a position.
        return selections == null ? 0: selections.size() ;
    }

    @Override
    public Object getItem(int position) {
        return selections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GestureViewHolder holder ;
        // Inflates and caches the image view only for a fresh cell; recycled cells reuse the
        // tagged holder.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_gesture_item,null);
            holder = new GestureViewHolder();
            holder.gestureImage = (ImageView) convertView.findViewById(R.id.gesture_item);
            convertView.setTag(holder);
        }else{
            holder = (GestureViewHolder) convertView.getTag();
        }

        // The icon is set in both branches, so a recycled cell never keeps the previous cell's
        // state.
        boolean isSelected = selections.get(position);
        if(isSelected){
            holder.gestureImage.setImageResource(R.drawable.icon_gesturepressed);
        }else{
            holder.gestureImage.setImageResource(R.drawable.icon_gesture);
        }

        return convertView;
    }

    class GestureViewHolder{
        private ImageView gestureImage ;
    }
}
