/*
 * Shows a list of recommendations, each a map whose "title" fills a text view and whose "img" URL
 * is loaded into an image view through the shared Universal Image Loader instance.
 */
package app.bridanix.com.gansuyunshiapp.videopage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class recommendListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<HashMap<String,String>> mDatas;
    public recommendListAdapter(Context context,List<HashMap<String,String >> mDatas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }
    @Override
    public int getCount() {
        return this.mDatas.size();
    }
    @Override
    public Object getItem(int position) {
        return this.mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each bind builds
        // fresh views.
        convertView = mInflater.inflate(R.layout.adapter_video_recormand_list_item_layout,parent,false);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        // Each map needs both "title" and "img": a missing key makes get return null and the
        // toString call throw a NullPointerException.
        title.setText(mDatas.get(position).get("title").toString());
        ImageView img = (ImageView) convertView.findViewById(R.id.imageView4);
        // The loader here is the same process-wide instance configured elsewhere by getInstance
        // callers; the image loads asynchronously after this row is returned.
        ImageLoader.getInstance().displayImage(mDatas.get(position).get("img").toString(),img);
        return convertView;
    }

    private class ViewHolder {
        TextView title,desc;
    }
}
