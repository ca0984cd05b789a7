/*
 * Shows a list of strings as selectable items in a RecyclerView, with one item highlighted at a
 * time. A tap records its position as the selection, redraws the whole list so the previous
 * highlight clears, and sends the owner's Handler a Message with what set to 273 and the position
 * as obj. addItem, removeItem and clearAll change the backing list in place and notify the view of
 * the change.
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

public class chooseItemAdapter extends RecyclerView.Adapter<chooseItemAdapter.MyViewHolder> {

    List<String > list; //数据源
    Context context;
    private Handler handler;
    /**
     * Position of the highlighted item; it starts at the first item and is not adjusted by addItem
     * or removeItem.
     */
    private int currentpos=0;
    public chooseItemAdapter(Handler handler,List<String> list,Context context) {
        this.list = list;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_videochoose_item_layout, parent,false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.textView.setText(list.get(position));
        // Both branches set background, colour and size, since a recycled holder may still carry
        // the other style.
        if(currentpos==position){
            holder.textView.setBackgroundColor(Color.parseColor("#5291FF"));
            holder.textView.setTextColor(Color.WHITE);
            holder.textView.setTextSize(16);
        }else{
            holder.textView.setTextColor(Color.BLACK);
            holder.textView.setBackgroundColor(Color.parseColor("#F5F5F5"));
            holder.textView.setTextSize(12);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentpos = position;
                // The full redraw is needed because the previously highlighted item has to be
                // rebound in its unselected style.
                notifyDataSetChanged();
                Message m = new Message();
                // The position is boxed as an Integer in obj, which is how the handler learns
                // which item was chosen.
                m.obj = position;
                m.what = 273;
                handler.sendMessage(m);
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
     * pos must be an existing index, so appending at list.size() is refused; with 3 items, pos 3
     * returns false while pos 2 inserts before the last item.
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
     * Out-of-range positions return false and leave the list and the view untouched.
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
