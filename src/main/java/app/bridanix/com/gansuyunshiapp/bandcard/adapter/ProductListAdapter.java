/*
 * Shows products from a fastjson array, with the row at currentpos drawn in white text on a blue
 * background and the first row selected at the start. Tapping a row moves currentpos, sends
 * message 273 carrying that row's JSON object to the handler given in the constructor, and redraws
 * every row. removeItem and clearAll change the same array object the caller passed in.
 */
package app.bridanix.com.gansuyunshiapp.bandcard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import com.alibaba.fastjson.JSONArray;

/**
 * 产品列表适配器
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyViewHolder>  {
    private int currentpos=0;
    JSONArray list;
    Context context;
    private Handler parentHandler;

    public ProductListAdapter(JSONArray list,Context context,Handler handler) {
        this.list = list;
        this.context=context;
        parentHandler=handler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_charge_product_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
   // The old price is struck through on every bind, because holders are reused across rows.
   holder.oldprice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG); //中间横线
        if(currentpos==position){
            holder.textView.setTextColor(Color.WHITE);
            holder.price.setTextColor(Color.WHITE);
            holder.oldprice.setTextColor(Color.WHITE);
            holder.remark.setTextColor(Color.WHITE);
            holder.bglayout.setBackgroundResource(R.drawable.round_bg_blue);
        }else{
            holder.textView.setTextColor(Color.BLACK);
            holder.price.setTextColor(Color.BLACK);
            holder.oldprice.setTextColor(Color.BLACK);
            holder.remark.setTextColor(Color.BLACK);
            holder.bglayout.setBackgroundResource(R.drawable.round_button_bg_graybg);
        }
        // Fields are read by key for each row; ".00" is stripped, so "25.00" becomes "25".
        holder.textView.setText(list.getJSONObject(position).getString("productUnit"));
        holder.oldprice.setText("原价¥"+list.getJSONObject(position).getString("oldproductPrice").replace(".00",""));
        holder.price.setText("¥"+list.getJSONObject(position).getString("productPrice").replace(".00",""));
        holder.remark.setText(list.getJSONObject(position).getString("produceDetail").replace(".00",""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position rather than the captured one, which can be
                // stale after items are removed.
                currentpos=holder.getAdapterPosition();
                Message message=new Message();
                message.what=273;
                message.obj=list.getJSONObject(currentpos);
                parentHandler.sendMessage(message);
                // A full refresh rebinds both the old and the new highlighted rows.
                notifyDataSetChanged();
            }
        });
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    //删除数据
    public boolean removeItem(int position) {
        // Out-of-range positions return false and leave the list unchanged.
        if (position < list.size() && position >= 0) {
            list.remove(position);
            notifyItemRemoved(position);
            return true;
        }
        return false;
    }

    //清空数据
    public void clearAll() {
        // Clears the caller's own array, so the caller sees it empty too.
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
       TextView oldprice;
        TextView price;
        TextView remark;
        LinearLayout bglayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView=(TextView)itemView.findViewById(R.id.month);
            price=(TextView)itemView.findViewById(R.id.price);
            oldprice=(TextView) itemView.findViewById(R.id.oldprice);
            remark=(TextView)itemView.findViewById(R.id.remark);
            bglayout=(LinearLayout)itemView.findViewById(R.id.bglayout);
        }
    }
}
