/*
 * Binds program rows from a JSON array into a reused list layout. Each row shows "tvname",
 * "chanelnum" followed by 频道, "programName" and the "micropic" image. Every row shows the same
 * date string given to the constructor, and the start, end and progress views in the layout are
 * hidden. setmDatas and setData both just replace the array, so callers must call
 * notifyDataSetChanged afterwards.
 */
package app.bridanix.com.gansuyunshiapp.livepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveBackProgramListAdapter extends BaseAdapter {


    private LayoutInflater mInflater;//得到一个LayoutInflater对象用来导入布局
    /**
     * Each element is read as a JSONObject. getCount and getItem use this array directly, so it
     * must be set before the list asks for rows.
     */
    private JSONArray mDatas;
    private Context context;
    /**
     * Shown unchanged in the desc view of every row.
     */
    private String date="";
    public LiveBackProgramListAdapter(Context context,JSONArray data,String date) {

        mInflater = LayoutInflater.from(context);
        mDatas = data;
        this.context=context;
        this.date=date;
    }

    public JSONArray getmDatas() {
        return mDatas;
    }


    public void setmDatas(JSONArray mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Does the same as setmDatas.
     */
    public void setData(JSONArray data) {
        this.mDatas = data;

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
        // The id is just the position, so ids do not follow items when the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on each call instead of reusing convertView.
        convertView=mInflater.inflate(R.layout.adapter_program_item_backlive,parent,false);   //自定义的列表布局
        JSONObject obj=(JSONObject) mDatas.get(position);

        TextView title= (TextView) convertView.findViewById(R.id.title);
        TextView desc= (TextView) convertView.findViewById(R.id.desc);
        TextView channel= (TextView) convertView.findViewById(R.id.chanelids);


        TextView starttime= (TextView) convertView.findViewById(R.id.starttime);
        TextView proname= (TextView) convertView.findViewById(R.id.proname);
        // This layout also carries time fields and a progress bar, which this list hides.
        starttime.setVisibility(View.GONE);
        TextView endtime= (TextView) convertView.findViewById(R.id.endtime);
        endtime.setVisibility(View.GONE);
        ProgressBar progressBar= (ProgressBar) convertView.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);


        ImageView imgv= (ImageView) convertView.findViewById(R.id.micorimg);
        //设置内容

        title.setText(obj.getString("tvname"));
        desc.setText(date);
        // Adds 频道 to the channel number, so "5" is shown as "5频道".
        channel.setText(obj.getString("chanelnum")+"频道");
        proname.setText(obj.getString("programName"));
        String url=obj.getString("micropic");
        // Starts loading "micropic" into imgv without blocking getView.
        ImageLoader.getInstance().displayImage(url, imgv);   // 使用imageLoader 加载图片
        return convertView;
    }
}
