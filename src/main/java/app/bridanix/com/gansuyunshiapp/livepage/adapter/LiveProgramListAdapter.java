/*
 * Binds today's live programs, each row with a progress bar for how much of the program has
 * elapsed. The constructor and setData both append "?t=" plus the current milliseconds to each
 * item's "microPic" in place. The URL therefore changes on every load, and a cache keyed by URL
 * will not return the older picture. getView works out the elapsed share from the item's
 * "startTime" and "endTime" and the current time in seconds.
 */
package app.bridanix.com.gansuyunshiapp.livepage.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.DateUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveProgramListAdapter extends BaseAdapter {


    private LayoutInflater mInflater;//得到一个LayoutInflater对象用来导入布局
    private JSONArray mDatas;
    private Context context;
    public LiveProgramListAdapter(Context context,JSONArray data) {

        mInflater = LayoutInflater.from(context);
        mDatas = data;
        // Changes the caller's objects themselves. For example, "x.jpg" becomes "x.jpg?t="
        // followed by the millisecond time.
        for(int i=0;i<data.size();i++){
            JSONObject obj= (JSONObject) data.get(i);
            String url=obj.getString("microPic");
            url+="?t="+System.currentTimeMillis();
            // Removing and then putting the key replaces the old URL with the tagged one.
            obj.remove("microPic");
            obj.put("microPic",url);
        }
        this.context=context;
    }

    /**
     * Tags the URLs the same way the constructor does, then swaps the array. The caller still has
     * to call notifyDataSetChanged.
     */
    public void setData(JSONArray data) {
        for(int i=0;i<data.size();i++){
            JSONObject obj= (JSONObject) data.get(i);
            String url=obj.getString("microPic");
            url+="?t="+System.currentTimeMillis();
            obj.remove("microPic");
            obj.put("microPic",url);
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call, so convertView is not reused.
        convertView=mInflater.inflate(R.layout.adapter_program_item,parent,false);   //自定义的列表布局
        JSONObject obj=(JSONObject) mDatas.get(position);

        TextView title= (TextView) convertView.findViewById(R.id.title);
        TextView desc= (TextView) convertView.findViewById(R.id.desc);
        TextView channel= (TextView) convertView.findViewById(R.id.chanelids);
        TextView starttime= (TextView) convertView.findViewById(R.id.starttime);
        TextView endtime= (TextView) convertView.findViewById(R.id.endtime);
        ProgressBar progressBar= (ProgressBar) convertView.findViewById(R.id.progress);
        String startTime=obj.getString("startTime");
        String endTime=obj.getString("endTime");
        // 当前时间（秒），用于计算节目已播放的百分比
        Long baseTime = Long.parseLong(("" + System.currentTimeMillis()).substring(0,10));
        // Start and end are "HH:mm" times on today's date; for a program running past midnight (an
        // end before the start) the end counts on the next day, or after midnight the start on the
        // day before.
        Long startTimeStamp=DateUtil.dateToStamp(DateUtil.getCurrentDate()+" "+startTime+":00");
        Long endTimeStamp=DateUtil.dateToStamp(DateUtil.getCurrentDate()+" "+endTime+":00");
        // The shift is one day in seconds. For example, with start "23:00" and end "01:00", at
        // 00:30 the start moves to yesterday 23:00, while at 23:30 the end moves to tomorrow
        // 01:00. Either way the span is 7200 seconds.
        if(endTimeStamp<startTimeStamp) { if(baseTime<endTimeStamp) startTimeStamp-=24*3600; else endTimeStamp+=24*3600; }
        Log.e("xx",baseTime+"");
        Log.e("xx",startTimeStamp+"");
        Log.e("xx",endTimeStamp+"");
        // Elapsed time over total duration, times 100 and truncated. For example, 20:00 to 21:00
        // checked at 20:15 gives 900/3600, which is 25. Before the start the result is negative
        // and after the end it is above 100, and setProgress clamps both to the bar's range.
        int progress=(int)(((float)(baseTime-startTimeStamp)/(endTimeStamp-startTimeStamp))*100);
        Log.e("xx1",""+(baseTime-startTimeStamp));
        Log.e("xx2",""+(endTimeStamp-startTimeStamp));
        Log.e("xx3",""+(progress));

        progressBar.setProgress(progress);

        ImageView imgv= (ImageView) convertView.findViewById(R.id.micorimg);
        //设置内容

        title.setText(obj.getString("programName"));
        desc.setText(obj.getString("channelName"));
        // Shows "channelId" followed by 频道.
        channel.setText(obj.getString("channelId")+"频道");


        starttime.setText(startTime);
        endtime.setText(endTime);
        Log.e("url",obj.getString("microPic"));
        // Uses the "?t=" tagged URL set in the constructor or in setData.
        ImageLoader.getInstance().displayImage(obj.getString("microPic"), imgv);   // 使用imageLoader 加载图片
        return convertView;
    }
}
