/*
 * Binds rows that are maps to order-item rows, keeping one ViewHolder per inflated view in that
 * view's tag. Any List fits as long as each element is a Map. A fastjson JSONArray of JSONObjects
 * therefore works, which is how OrderListAdapter reuses it.
 */
package app.bridanix.com.gansuyunshiapp.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import java.util.List;
import java.util.Map;

/**
 * 缴费记录列表适配器（订单列表共用）: rows are maps with orderDesc, payPrice, orderNum, orderTime, payState
 */
public class MyPayRecordListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<?> mDatas;

    public MyPayRecordListAdapter(Context context, List<?> data) {
        mInflater = LayoutInflater.from(context);
        mDatas = data;
    }

    /**
     * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
     */
    public void setData(List<?> data) {
        mDatas = data;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_order_item, parent, false);
            holder = new ViewHolder();
            holder.orderdesc = (TextView) convertView.findViewById(R.id.orderdesc);
            holder.payprice = (TextView) convertView.findViewById(R.id.payprice);
            holder.ordernum = (TextView) convertView.findViewById(R.id.ordernum);
            holder.ordertime = (TextView) convertView.findViewById(R.id.ordertime);
            holder.paystate = (TextView) convertView.findViewById(R.id.paystate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast fails with ClassCastException for an element that is not a Map.
        Map<?, ?> item = (Map<?, ?>) mDatas.get(position);
        holder.orderdesc.setText(text(item.get("orderDesc")));
        // Concatenation turns any value into text, e.g. 26 gives "26元"; unlike the fields passed
        // through text(), a missing value is written as null.
        holder.payprice.setText(item.get("payPrice") + "元");
        holder.ordernum.setText("订单号：" + item.get("orderNum"));
        holder.ordertime.setText(text(item.get("orderTime")));
        holder.paystate.setText(text(item.get("payState")));
        return convertView;
    }

    /**
     * Keeps a missing field as null, which a TextView shows as empty text, instead of the word
     * null.
     */
    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private class ViewHolder {
        TextView orderdesc;
        TextView payprice;
        TextView ordernum;
        TextView ordertime;
        TextView paystate;
    }
}
