/*
 * List adapter over a fixed array of date labels. currentPos marks the highlighted row, which
 * getView paints blue on white; other rows get dark grey on light grey. Callers move the highlight
 * with setCurrentPos and must then refresh the list themselves.
 */
package app.bridanix.com.gansuyunshiapp.livepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

/**
 * 节目单左侧的日期列表，当前选中的日期高亮显示。
 */
public class WeekListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] weeks;
    /**
     * Starts on the first row. No range check is made, so a value outside the array highlights
     * nothing.
     */
    private int currentPos = 0;

    public WeekListAdapter(Context context, String[] weeks) {
        mInflater = LayoutInflater.from(context);
        this.weeks = weeks;
    }

    /**
     * Only stores the index; the list redraws only after notifyDataSetChanged.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    @Override
    public int getCount() {
        return weeks.length;
    }

    @Override
    public Object getItem(int position) {
        return weeks[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored. Both colour branches
        // below still set every property, so a row never keeps an old highlight.
        convertView = mInflater.inflate(R.layout.adapter_week_item, parent, false);
        TextView week = (TextView) convertView.findViewById(R.id.week);
        week.setText(weeks[position]);
        if (currentPos == position) {
            week.setTextColor(Color.parseColor("#5291FF"));
            week.setBackgroundColor(Color.WHITE);
        } else {
            week.setTextColor(Color.parseColor("#333333"));
            week.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
        return convertView;
    }
}
