/*
 * Lists recommended programs from a fastjson JSONArray and lets the user either book a program
 * that has not started or play one that has. getView compares each program's startTime with the
 * current hour and minute to pick a mode. Upcoming rows show a booking button or a booked label,
 * while started rows show a live label and open VideoPlayerActivity when tapped. Booking goes
 * through predetermine, which posts the program's data and, on a success status, flips the item's
 * predetermined flag in mDatas and redraws. Before booking, the user is asked to enable
 * notifications if they are off.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.VideoPlayerActivity;
import app.bridanix.com.gansuyunshiapp.utils.DateUtil;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.NotificationsUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class ProgramListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private JSONArray mDatas;

    public ProgramListAdapter(Context context, JSONArray data) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDatas = data;

    }

    /**
     * Returns the live backing array, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public JSONArray getmDatas() {
        return mDatas;
    }

    /**
     * Swaps the array without notifying; the caller has to call notifyDataSetChanged to redraw.
     */
    public void setmDatas(JSONArray data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_recommendprogram_item, parent, false);
            holder = new ViewHolder();

            holder.titleTv = (TextView) convertView.findViewById(R.id.title);
            holder.channelname = (TextView) convertView.findViewById(R.id.channelname);
            holder.timeTv = (TextView) convertView.findViewById(R.id.stime);
            holder.live = (TextView) convertView.findViewById(R.id.live);
            holder.predetermine = (TextView) convertView.findViewById(R.id.predetermine);
            holder.mircoimg = (ImageView) convertView.findViewById(R.id.mircoimg);
            holder.pline = (LinearLayout) convertView.findViewById(R.id.pline);
            holder.predeterminesuccess = (TextView) convertView.findViewById(R.id.predeterminesuccess);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // currentobj, startTime and sec are final so the click listeners below can capture this
        // row's values.
        final JSONObject currentobj = mDatas.getJSONObject(position);
        holder.titleTv.setText(currentobj.getString("programName"));
        final String startTime = currentobj.getString("startTime");
        // Joins today's date, startTime and ":00" seconds, which assumes startTime is in
        // hour:minute form, and converts the result with DateUtil.dateToStamp. The value is later
        // sent as the seconds field of a booking request.
        final String sec = DateUtil.dateToStamp(DateUtil.getCurrentDate()+" "+startTime+":00")+"";
        holder.timeTv.setText("时间："+startTime);
        holder.channelname.setText("频道："+currentobj.getString("channelName"));
        String microPic = currentobj.getString("microPic");
        if (microPic.length()>0){
            // The changing t query makes each load a distinct URL, so the image loader fetches the
            // picture again instead of reusing a cached copy; an empty microPic falls back to the
            // bundled icon.
            ImageLoader.getInstance().displayImage(microPic + "?t=" + System.currentTimeMillis(), holder.mircoimg);
        }else{
            holder.mircoimg.setImageResource(R.drawable.icon_small_50);
        }

        // Times are compared as strings, which matches clock order only when both sides use the
        // same zero-padded form, e.g. "08:05" before "20:00"; a start time equal to now counts as
        // started.
        if (DateUtil.getCurrentDate_HM().compareTo(startTime)<0){
            // a recycled row may still hold the play action of a program that had begun
            holder.pline.setOnClickListener(null);
            // Each branch sets all three labels because rows are recycled and may arrive with
            // another program's visibility.
            if (currentobj.getBoolean("predetermined")){
                holder.predetermine.setVisibility(View.GONE);
                holder.live.setVisibility(View.GONE);
                holder.predeterminesuccess.setVisibility(View.VISIBLE);
            }else{
                holder.predetermine.setVisibility(View.VISIBLE);
                holder.live.setVisibility(View.GONE);
                holder.predeterminesuccess.setVisibility(View.GONE);
                holder.predetermine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With notifications off, the dialog's positive button only opens settings
                        // and does not book, while the negative button books anyway; with them on,
                        // booking happens straight away.
                        if (!NotificationsUtils.isNotificationEnabled(context)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setIcon(R.drawable.icon_small);
                            builder.setTitle("甘肃云视提示您");
                            builder.setMessage("监测到您还未允许通知,设置允许通知才能预约推送哦！");
                            builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Version 9 and up opens the app's details page by action and
                                    // package URI; older versions use the settings app's component
                                    // with the package name as an extra.
                                    if (Build.VERSION.SDK_INT >= 9) {
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= 8) {
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                                    }
                                    context.startActivity(intent);

                                }
                            });
                            builder.setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    predetermine(currentobj.getString("programId"),currentobj.getString("programUid"),sec,StaticStrings.getuicid,currentobj.getString("surl"),currentobj.getString("hurl"),currentobj.getString("programName"),currentobj.getString("channelName"),position);
                                }
                            });
                            builder.show();
                        }else {
                            predetermine(currentobj.getString("programId"),currentobj.getString("programUid"),sec,StaticStrings.getuicid,currentobj.getString("surl"),currentobj.getString("hurl"),currentobj.getString("programName"),currentobj.getString("channelName"),position);
                        }
                    }
                });
            }
        }else{
            // For a started program, tapping anywhere on the row opens the player with the stream
            // URLs, program id and channel name, read from the item at tap time.
            holder.pline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject object = (JSONObject) mDatas.get(position);
                    Intent playchannel = new Intent(context, VideoPlayerActivity.class);
                    playchannel.putExtra("surl", object.getString("surl"));
                    playchannel.putExtra("hurl", object.getString("hurl"));
                    playchannel.putExtra("pid", object.getString("programId"));
                    playchannel.putExtra("chanelname", object.getString("channelName"));
                    context.startActivity(playchannel);
                }
            });
            holder.live.setVisibility(View.VISIBLE);
            holder.predetermine.setVisibility(View.GONE);
            holder.predeterminesuccess.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * One request helper serves every booking made through this adapter.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    /**
     * The second parameter, filled from programUid by getView, is sent under the channelid key;
     * gtclientid comes from StaticStrings.getuicid at the caller.
     */
    private void predetermine(String pid,String channelid,String sec,String gtclientid,String surl,String hurl,String programName,String channelname,final int position) {
        HashMap<String, String> pdata = new HashMap<String, String>();
        pdata.put("channelid",channelid);
        pdata.put("seconds", sec);
        pdata.put("gtclientid", gtclientid);
        pdata.put("surl", surl);
        pdata.put("hurl", hurl);
        pdata.put("tvname", programName);
        pdata.put("pid", pid);
        pdata.put("osname", StaticStrings.osname);
        pdata.put("chanelname", channelname);
        httpRequestUtils.post_req("program/predetermine", pdata, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] b) {
                String rstr = new String(b);
                JSONObject jsonObject = JSON.parseObject(rstr);
                // Only a "status" of "200" in the body counts as success; other values are ignored
                // without notice, and a transport failure shows a toast.
                if (jsonObject.getString("status").equals("200")){
                    Toast.makeText(context,"节目预约成功",Toast.LENGTH_SHORT).show();
                    // Marking the cached item as booked and redrawing makes getView show the
                    // booked label for that row without refetching the list; position is the one
                    // captured when the button was bound.
                    mDatas.getJSONObject(position).remove("predetermined");
                    mDatas.getJSONObject(position).put("predetermined",true);
                    ProgramListAdapter.this.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] b, Throwable throwable) {
                Toast.makeText(context,"网络出现故障，请您稍后再试，谢谢！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds the row's views, found once at inflation, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView titleTv;
        TextView channelname;
        TextView timeTv;
        TextView live;
        TextView predeterminesuccess;
        ImageView mircoimg;
        TextView predetermine;
        LinearLayout pline;
    }
}
