/*
 * Shows charge packages from a fastjson JSONArray in a RecyclerView. The package at currentpos
 * gets a blue background and white text, and the others are gray with black text. Tapping a row
 * moves currentpos there, passes that row's JSONObject to the parent Handler as a Message with
 * what 273, and redraws every row so the old highlight clears. The array is shared with the
 * caller; removeItem and clearAll change it in place and then notify the view.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import com.alibaba.fastjson.JSONArray;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.MyViewHolder> {
    Context context;
    private Handler parentHandler;
    JSONArray list;
    /**
     * Index of the highlighted package; it starts at 0, so the first package is highlighted before
     * any tap.
     */
    private int currentpos=0;
    public PackageListAdapter(JSONArray list, Context context, Handler parentHandler) {
        this.list=list;
        this.context = context;
        this.parentHandler = parentHandler;
    }

    @NonNull
    @Override
    public PackageListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_charge_package_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull PackageListAdapter.MyViewHolder holder, final int position) {
        // Every color and background is set in both branches because holders are recycled and
        // would otherwise keep the look of the row they showed last.
        if (currentpos==position){
            holder.textView.setTextColor(Color.WHITE);
            holder.price.setTextColor(Color.WHITE);
            holder.remark.setTextColor(Color.WHITE);
            holder.oldprice.setTextColor(Color.WHITE);
            holder.bglayout.setBackgroundResource(R.drawable.round_bg_blue);
        }else {
            holder.textView.setTextColor(Color.BLACK);
            holder.price.setTextColor(Color.BLACK);
            holder.oldprice.setTextColor(Color.BLACK);
            holder.remark.setTextColor(Color.BLACK);
            holder.bglayout.setBackgroundResource(R.drawable.round_button_bg_graybg);
        }
        // Strike-through marks the old price as crossed out.
        holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.remark.setText(list.getJSONObject(position).getString("productUnit"));//单位
        holder.textView.setText(list.getJSONObject(position).getString("productName"));//月份
        // replace drops every ".00", so "30.00" shows as "30" while "30.50" stays as is; the unit
        // after the slash comes from productUnit2, not productUnit.
        holder.oldprice.setText("原价："+list.getJSONObject(position).getString("oldproductPrice").replace(".00","")+"元/"+list.getJSONObject(position).getString("productUnit2"));//原价
        holder.price.setText(list.getJSONObject(position).getString("productPrice").replace(".00","")+"元/"+list.getJSONObject(position).getString("productUnit2"));//价格
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; notifyDataSetChanged rebinds all rows
                // so both the new highlight and the previous one repaint.
                currentpos = position;
                Message message = new Message();
                message.what= 273;
                message.obj = list.getJSONObject(position);
                parentHandler.sendMessage(message);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder  extends RecyclerView.ViewHolder{
        TextView textView,remark,price,oldprice;
        LinearLayout bglayout;
        public MyViewHolder(View view){
            super(view);
            textView = (TextView) view.findViewById(R.id.month);
            remark = (TextView) view.findViewById(R.id.remark);
            price = (TextView) view.findViewById(R.id.price);
            oldprice = (TextView) view.findViewById(R.id.oldprice);
            bglayout = (LinearLayout) view.findViewById(R.id.bglayout);
        }
    }

    public boolean removeItem(int position) {
        // Out-of-range positions, including any position on an empty list, return false without
        // touching the list.
        if (position >= list.size() || position < 0) {
            return false;
        }
        list.remove(position);
        // notifyItemRemoved lets the RecyclerView update just that row instead of redrawing
        // everything.
        notifyItemRemoved(position);
        return true;
    }

    public void clearAll() {
        this.list.clear();
        notifyDataSetChanged();
    }
}
