/*
 * Binds a list of string maps, one per smart card, to ListView rows. Each row is labelled by its
 * card type and marked selected or not. The selected index lives in selectnum, starts at 0 and
 * changes only through setSelectnum. getView compares each position against it, and
 * getCurrentSelected returns the map at that index.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import java.util.HashMap;
import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private List<HashMap<String, String>> mDatas;

    /**
     * Index into mDatas of the selected card; it is not checked against the list size, so
     * getCurrentSelected on an empty list with the default 0 throws IndexOutOfBoundsException.
     */
    private int selectnum = 0;

    public CardListAdapter(Context mContext, List<HashMap<String, String>> data) {
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = data;

    }


    /**
     * Replaces the backing list without notifying observers, so the caller has to call
     * notifyDataSetChanged for rows to redraw.
     */
    public void setData(List<HashMap<String, String>> data) {
        this.mDatas = data;
    }

    /**
     * Changing the selection does not redraw by itself; the new mark appears once getView runs
     * again for each row, for example after notifyDataSetChanged.
     */
    public void setSelectnum(int selectnum) {
        this.selectnum = selectnum;
    }

    public HashMap<String, String> getCurrentSelected(){
        return mDatas.get(selectnum);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_faultreport_carditem_layout, parent, false);
                holder = new ViewHolder();

                holder.cardnum = (TextView) convertView.findViewById(R.id.cardnum);
                holder.username = (TextView) convertView.findViewById(R.id.username);
                holder.phonenum = (TextView) convertView.findViewById(R.id.phonenum);
                holder.deviceaddress = (TextView) convertView.findViewById(R.id.deviceaddress);
                holder.sline1 = (LinearLayout) convertView.findViewById(R.id.sline1);
                holder.selectimg = (ImageView) convertView.findViewById(R.id.simg1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, String> data = mDatas.get(position);
            // Only a cardType of exactly "1" gets the primary-card suffix; a missing key or any
            // other value, e.g. "2", gets the other suffix.
            if (data.containsKey("cardType") && (data.get("cardType").equals("1"))){
                holder.cardnum.setText("智能卡号："+data.get("cardNum")+"(主卡)");
            }else{
                holder.cardnum.setText("智能卡号："+data.get("cardNum")+"(亲情卡)");
            }

            // Both branches set the image, so a recycled row never keeps the previous row's
            // selection mark.
            if (selectnum == position){
                holder.selectimg.setImageResource(R.drawable.select);
            }else {
                holder.selectimg.setImageResource(R.drawable.unselect);
            }
            holder.username.setText("注册用户："+data.get("userName"));

            holder.deviceaddress.setText("电话："+data.get("phoneNum"));

            holder.phonenum.setText("地址："+data.get("deviceAddress"));


        } catch (Exception e) {

        }
        return convertView;
    }

    private class ViewHolder {
        TextView cardnum;
        TextView username;
        TextView deviceaddress;
        TextView phonenum;
        LinearLayout sline1;
        ImageView selectimg;
    }
}
