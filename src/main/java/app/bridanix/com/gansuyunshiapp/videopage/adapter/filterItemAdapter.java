/*
 * Lists filter options in a RecyclerView, where each entry is a comma-separated string: the second
 * field is shown as the label, and a tap sends the first and third fields back. The selected
 * position is drawn in the accent colour with fake bold text; a tap updates it, posts a Message
 * with what set to 273 to the parent Handler and redraws every item so only one stays marked.
 */
package app.bridanix.com.gansuyunshiapp.videopage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import java.util.List;

public class filterItemAdapter extends RecyclerView.Adapter<filterItemAdapter.MyViewHolder> {

    List<String > list; //数据源
    Context context;
    private Handler parentHandler;
    private int currentpos=0;
    public filterItemAdapter(List<String> list, Context context,Handler parentHandler) {
        this.list = list;
        this.context = context;
        this.parentHandler = parentHandler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_video_filter_item_layout, parent,false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Each entry needs at least three comma-separated fields; for "k,Label,v" the item shows
        // "Label" and a tap sends "k,v".
        String[] ss = list.get(position).split(",");
        holder.textView.setText(ss[1]);
        // Both branches set colour and the bold flag, because a recycled holder may still carry
        // the selected style.
        if(currentpos==position){
            holder.textView.setTextColor(Color.parseColor("#5291FF"));
            holder.textView.getPaint().setFakeBoldText(true);
        }else{
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.getPaint().setFakeBoldText(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentpos = position;
                Message m = new Message();
                m.what = 273;
                // The entry is split again when tapped, so the message holds the string at that
                // position at click time; fields 0 and 2 are joined with a comma.
                String[] ss = list.get(position).split(",");
                m.obj = ss[0]+","+ss[2];
                parentHandler.sendMessage(m);
                notifyDataSetChanged();
            }
        });
    }
    public class MyViewHolder extends  RecyclerView.ViewHolder{
        TextView textView;
        public MyViewHolder(View view){
            super(view);
            textView = (TextView) view.findViewById(R.id.textView);
        }

    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * pos must be an existing index: with 4 items, pos 4 returns false instead of appending, while
     * pos 0 inserts at the front.
     */
    public boolean addItem(int pos,String item){
        if(pos>=list.size() || pos<0){
            return false;
        }else{
            list.add(pos,item);
            notifyItemInserted(pos);
            return true;
        }
    }

    /**
     * Out-of-range positions return false and leave the list unchanged.
     */
    public  boolean removeItem(int pos){
        if(pos>=list.size() || pos<0){
            return false;
        }else{
            list.remove(pos);
            notifyItemRemoved(pos);
            return true;
        }
    }

    public void clearAll(){
        list.clear();
        notifyDataSetChanged();
    }
}
