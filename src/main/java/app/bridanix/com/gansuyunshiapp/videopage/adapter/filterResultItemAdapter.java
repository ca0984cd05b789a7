/*
 * Shows filter results as a grid of posters with titles. setData appends each new page to the
 * array the adapter was built with. Every cell is inflated afresh with its own click listener,
 * which opens MoviePlayerActivity with the film's id and with its columnId under the key
 * "columnid".
 */
package app.bridanix.com.gansuyunshiapp.videopage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.videopage.activity.MoviePlayerActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 筛选结果的网格：每格一张海报和片名，点击进入影片播放页。
 */
public class filterResultItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private JSONArray mDatas;
    /**
     * Kept to start the player activity from a cell click.
     */
    private Context context;

    public filterResultItemAdapter(Context context, JSONArray mDatas) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mDatas = mDatas;
    }

    /**
     * 追加一页结果
     */
    public void setData(JSONArray data) {
        // Appends in place, so the caller's array grows too; the grid shows the new items after
        // notifyDataSetChanged.
        mDatas.addAll(data);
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
        // convertView is not reused, so no view carries a listener or image from another position.
        convertView = mInflater.inflate(R.layout.adapter_video_filterresult_item, parent, false);
        // Final so the click listener below captures this position's row.
        final JSONObject json = (JSONObject) mDatas.get(position);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(json.getString("title"));
        ImageLoader.getInstance().displayImage(json.getString("thumbnail"), img);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MoviePlayerActivity.class);
                intent.putExtra("id", json.getString("id"));
                intent.putExtra("columnid", json.getString("columnId"));
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
