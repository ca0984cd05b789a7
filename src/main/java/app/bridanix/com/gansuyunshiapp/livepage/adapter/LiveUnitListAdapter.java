/*
 * Fills a ListView with programme rows from a fastjson array. Each row's label comes from
 * comparing its start and end time strings with the current timestamp: upcoming rows offer a
 * reservation, airing rows a live switch, and finished rows a playback. Taps on live or playback
 * rows post message 274 or 273 to the supplied Handler with the row position, and the Handler's
 * owner does the actual player switch. Reservation taps go through predetermine, which posts to
 * the server and, on status "200", sets the row's predetermined flag in the shared mDatas and
 * redraws the list.
 */
package app.bridanix.com.gansuyunshiapp.livepage.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.DateUtil;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.NotificationsUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

////整个列表的adapter
public class LiveUnitListAdapter  extends BaseAdapter {


    /**
     * Shared with the caller and written to by predetermine; getCount calls size() on it, so it
     * must be non-null before the list is shown.
     */
    private JSONArray mDatas=null;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Receives the 273 (playback) and 274 (live) messages; arg1 is always the tapped row position.
     */
    private Handler handler;
    /**
     * Forwarded unchanged as form fields of the reservation request.
     */
    private String pid,surl,hurl;
    /**
     * Used only to scroll the chosen playback row to the top.
     */
    private ListView listView;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    /**
     * Position of the row currently played back; read in getView to label that row as being
     * watched; -1 until a row is played back.
     */
    public int currentSelect = -1;

    public LiveUnitListAdapter(Context context, JSONArray mDatas,Handler handler,String pid,String surl,String hurl,ListView listView){
        mInflater=LayoutInflater.from(context);
        this.mDatas=mDatas;
        this.context=context;
        this.handler=handler;
        this.pid=pid;
        this.hurl=hurl;
        this.surl=surl;
        this.listView=listView;
    }


    /**
     * Does not call notifyDataSetChanged, so the caller must do so. currentSelect is kept, so
     * after a swap it may point at a different programme.
     */
    public void setData(JSONArray mDatas){
        this.mDatas=mDatas;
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
        // The position doubles as the id, so ids shift whenever the data is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is ignored, so each branch must set
        // the visibility of all four icons itself.
        View view = mInflater.inflate(R.layout.adapter_liveunit_item, parent, false);
        TextView  title=(TextView)view.findViewById(R.id.title);

        TextView blueicon=(TextView)view.findViewById(R.id.icon_blue);
        TextView  greenicon=(TextView)view.findViewById(R.id.icon_green);
        TextView  grayicon=(TextView)view.findViewById(R.id.icon_gray);

        TextView  redicon=(TextView)view.findViewById(R.id.icon_red);
        // startTime and endTime must be present, because both strings are compared directly below.
        final JSONObject  currentitem=mDatas.getJSONObject(position);
        String stime=currentitem.getString ("startTime");
        String stimeString=currentitem.getString ("stimestring");
        String etime=currentitem.getString ("endTime");
        String currentTimeStamp= DateUtil.getCurrentTimeStamp();
        // compareTo is lexicographic, so it orders by time only when both strings share one
        // fixed-width format. For example, with now "1500", an end of "1600" and a start of "1400"
        // give the live branch, while a start of "1700" gives not-started.
        if(etime.compareTo(currentTimeStamp)>=0){
            //未结束
            if(stime.compareTo(currentTimeStamp)>0){
                title.setTextColor(Color.parseColor("#000000"));
                //没有开始
                if(currentitem.getBoolean("predetermined"))
                {//已预约
                    redicon.setText("已预约");
                    redicon.setTextColor(Color.parseColor("#E51C23"));
                    blueicon.setVisibility(View.GONE);
                    grayicon.setVisibility(View.GONE);
                    greenicon.setVisibility(View.GONE);
                    redicon.setVisibility(View.VISIBLE);
                    greenicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                }else{
                    //未预约
                    greenicon.setText("预约");
                    greenicon.setTextColor(Color.parseColor("#5291FF"));
                    blueicon.setVisibility(View.GONE);
                    grayicon.setVisibility(View.GONE);
                    greenicon.setVisibility(View.VISIBLE);
                    redicon.setVisibility(View.GONE);
                    // When live_type ends with "2" the reserve button is made INVISIBLE rather
                    // than GONE, so it keeps its space but cannot be tapped.
                    if(StaticStrings.live_type.endsWith("2")){
                        greenicon.setVisibility(View.INVISIBLE);
                    }
                    greenicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String programId=currentitem.getString("program_id");
                            String channeltitle=currentitem.getString("title");
                            String chanelname=currentitem.getString("chanelname");
                            // The start time travels as the request's seconds field, and position
                            // lets the response mark this row.
                            predetermine(pid,programId,stime, StaticStrings.getuicid,surl,hurl,channeltitle,chanelname,position);
                        }
                    });
                }
            }else{
                //正在直播
                if(currentSelect == position && StaticStrings.live_type.endsWith("2")) {

                    blueicon.setText("回看中");
                }
                else
                    blueicon.setText("直播中");

                blueicon.setTextColor(Color.parseColor("#259B24"));
                blueicon.setVisibility(View.VISIBLE);
                grayicon.setVisibility(View.GONE);
                greenicon.setVisibility(View.GONE);
                redicon.setVisibility(View.GONE);

                blueicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike 273, this message carries no obj and leaves currentSelect and the
                        // list unchanged.
                        Message msg = new Message();
                        msg.arg1 = position;
                        msg.what = 274;//切换视频
                        handler.sendMessage(msg);
                    }
                });
            }
        }else {
            //已经结束
            if(stime.compareTo(currentTimeStamp)>0){
                // Reached only when the start time sorts after now while the end time sorts before
                // it. The reserve UI is the same as above, but the tap first checks notification
                // permission, and live_type never hides the button.
                Boolean b=currentitem.getBoolean("predetermined");
                blueicon.setVisibility(View.GONE);
                grayicon.setVisibility(View.GONE);
                greenicon.setVisibility(View.VISIBLE);
                title.setTextColor(Color.parseColor("#000000"));
                if(b)
                {//已预约
                    redicon.setText("已预约");
                    redicon.setTextColor(Color.parseColor("#E51C23"));
                    blueicon.setVisibility(View.GONE);
                    grayicon.setVisibility(View.GONE);
                    greenicon.setVisibility(View.GONE);
                    redicon.setVisibility(View.VISIBLE);
                    greenicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                }else{
                    //未预约
                    greenicon.setText("预约");
                    greenicon.setTextColor(Color.parseColor("#5291FF"));
                    blueicon.setVisibility(View.GONE);
                    grayicon.setVisibility(View.GONE);
                    greenicon.setVisibility(View.VISIBLE);
                    redicon.setVisibility(View.GONE);
                    greenicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String programId=currentitem.getString("program_id");
                            String channeltitle=currentitem.getString("title");
                            //判断通知权限

                            if(!NotificationsUtils.isNotificationEnabled(context)){

                                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                                builder.setIcon(R.drawable.icon_small);
                                builder.setTitle("甘肃云视提示您");
                                builder.setMessage("监测到您还未允许通知,设置允许通知才能预约推送哦！");
                                builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent localIntent = new Intent();


                                        //跳转到应用详情设置页：
                                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // API 9 and later open the app's details screen through a
                                        // package: URI, and older builds target the settings
                                        // InstalledAppDetails activity with a package-name extra.
                                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
                                        // non-Activity context.
                                        if (Build.VERSION.SDK_INT >= 9) {
                                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                        } else if (Build.VERSION.SDK_INT <= 8) {
                                            localIntent.setAction(Intent.ACTION_VIEW);
                                            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());

                                        }
                                        context.startActivity(localIntent);

                                    }
                                });

                                builder.setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The fields are read again inside the dialog callback
                                        // from the row captured when getView ran.
                                        String programId=currentitem.getString("program_id");
                                        String channeltitle=currentitem.getString("title");
                                        String chanelname=currentitem.getString("chanelname");

                                        predetermine(pid,programId,stime, StaticStrings.getuicid,surl,hurl,channeltitle,chanelname,position);
                                    }
                                });
                                builder.show();

                            }else{
                                String chanelname=currentitem.getString("chanelname");
                                predetermine(pid,programId,stime, StaticStrings.getuicid,surl,hurl,channeltitle,chanelname,position);
                            }

                        }
                    });

                }

            }else{
                //回看


                if(currentSelect == position && StaticStrings.live_type.endsWith("2")) {

                    greenicon.setText("回看中");
                    greenicon.setTextColor(Color.parseColor("#5291FF"));
                    redicon.setVisibility(View.GONE);
                    grayicon.setVisibility(View.GONE);
                    greenicon.setVisibility(View.VISIBLE);
                    blueicon.setVisibility(View.GONE);
                }
                else {
                    grayicon.setText("回看");
                    blueicon.setVisibility(View.GONE);
                    grayicon.setVisibility(View.VISIBLE);
                    greenicon.setVisibility(View.GONE);
                    redicon.setVisibility(View.GONE);
                }


                // Finished rows get a grey title whether or not they are selected.
                title.setTextColor(Color.parseColor("#959595"));
                grayicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The row is read from mDatas at tap time, so after setData it comes from
                        // whatever array is current.
                        JSONObject c=mDatas.getJSONObject(position);
                        // For example, startTime "1400" and endTime "1600" give the obj
                        // "1400,1600".
                        String startEndTime= c.getString("startTime") +","+c.getString ("endTime");


                        Message msg= new Message();
                        msg.what=273;//切换视频
                        msg.obj= startEndTime;
                        msg.arg1=position;
                        handler.sendMessage(msg);
                        // The redraw after this assignment relabels this row as "回看中" and returns
                        // the previously selected row to "回看".
                        currentSelect = position;
                        notifyDataSetChanged();
                        // Scrolls the tapped row to the top with zero offset.
                        listView.smoothScrollToPositionFromTop(position,0);
                    }
                });
            }
        }
        // The start-time string and title are joined by three spaces, so "X" and "Y" give "X   Y".
        title.setText(stimeString+"   "+currentitem.getString("title"));
        return view;
    }
    /**
     * position is the row index to mark as reserved once the server answers; it must still point at the
     * same item in mDatas when the response arrives.
     */
    private void predetermine(String pid,String channelid,String stimestring,String gtclientid,String surl,String hurl,String tvname,String chanelname,int position){

        // Form fields of the reservation request, keyed by the names the endpoint reads.
        HashMap<String,String> map=new HashMap<>();
        map.put("channelid",channelid);
        map.put("seconds",stimestring);
        map.put("gtclientid",gtclientid);

        map.put("surl",surl);
        map.put("hurl",hurl);
        map.put("tvname",tvname);
        map.put("pid",pid);
        map.put("osname",StaticStrings.osname);
        map.put("chanelname",chanelname);

        // The path is relative to HttpRequestUtils's base address, and the result arrives later in
        // the callback, not on return.
        httpRequestUtils.post_req("program/predetermine", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // new String(bytes) decodes with the platform default charset.
                String pjson=new String(bytes);
                JSONObject jsonObject= JSON.parseObject(pjson);
                String status=jsonObject.getString("status");

                // Only the status string "200" counts as success; any other status leaves the row
                // unreserved and shows nothing.
                if(status.equals("200")){
                    Toast.makeText(context,"节目预约成功",Toast.LENGTH_SHORT).show();

                    // The flag is replaced on the shared row object so the redraw shows the red
                    // reserved label. position must still index the same programme when the
                    // response arrives.
                    mDatas.getJSONObject(position).remove("predetermined");
                    mDatas.getJSONObject(position).put("predetermined",true);
                    notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }
}
