/*
 * Backs a card list with the same map keys as the plain card list but a different row layout. The
 * selected row, chosen by selectnum, is shown by a highlighted background rather than an image.
 * Callers must refresh the list after setData or setSelectnum, because the adapter does not
 * notify.
 */
package app.bridanix.com.gansuyunshiapp.bandcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import java.util.HashMap;
import java.util.List;

public class ImageCardListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String, String>> mDatas;
    private int selectnum=0;
    public ImageCardListAdapter(Context context, List<HashMap<String, String>> data) {
        mInflater = LayoutInflater.from(context);
        mDatas = data;

    }

    /**
     * Replaces the list reference without notifying observers.
     */
    public void setData(List<HashMap<String, String>> data) {
        mDatas = data;
    }

    //设置选中第N项
    public void setSelectnum(int newposition) {
        // No range check is done; getCurrentSelected throws later if the index is outside the
        // list.
        selectnum = newposition;
    }
    public HashMap<String,String> getCurrentSelected(){
        // With the default index of 0 this returns the first card, and it throws on an empty list.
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_newcardlist_item_layout, parent, false);
            holder = new ViewHolder();
            holder.cardnum = (TextView) convertView.findViewById(R.id.idcardnum);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.phonenum = (TextView) convertView.findViewById(R.id.registnum);
            holder.deviceaddress = (TextView) convertView.findViewById(R.id.deviceaddress);
            holder.sline1= (FrameLayout) convertView.findViewById(R.id.sline1);
            holder.selectimg = (ImageView) convertView.findViewById(R.id.simg1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> resultp = mDatas.get(position);
        // Only a cardType of "1" shows the main-card label; any other value or a missing key shows
        // the family-card label.
        if(resultp.containsKey("cardType")&&resultp.get("cardType").equals("1")){
            holder.cardnum.setText("智能卡号：" + resultp.get("cardNum")+"(主卡)");
        }else{
            holder.cardnum.setText("智能卡号：" + resultp.get("cardNum")+"(亲情卡)");
        }

        // Both branches set a background so a recycled row does not keep a previous highlight.
        if (selectnum == position) {
            holder.sline1.setBackgroundResource(R.drawable.select_bd_normal);
        } else {
            holder.sline1.setBackgroundResource(R.drawable.touming);
        }
        holder.username.setText("注册用户：" + resultp.get("userName"));
        holder.deviceaddress.setText("电话：" + resultp.get("phoneNum"));
        holder.phonenum.setText("地址：" + resultp.get("deviceAddress"));
        return convertView;
    }

    private class ViewHolder {
        FrameLayout sline1;
        TextView cardnum;
        TextView username;
        TextView phonenum;
        TextView deviceaddress;
        ImageView selectimg;
    }
}
