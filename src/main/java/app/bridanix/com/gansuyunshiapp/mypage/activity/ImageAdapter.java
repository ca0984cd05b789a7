/*
 * Lists the picked images as thumbnails. Counts and items come straight from the JSONArray, with
 * the position as the id, and each row's ImageView is filled by Universal Image Loader from that
 * item's "thumbnail" address.
 */
package app.bridanix.com.gansuyunshiapp.mypage.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.bridanix.com.gansuyunshiapp.R;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 已选图片的缩略图，每项的 "thumbnail" 是图片地址
 */
public class ImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, so changes made to the caller's array appear once the list is told its
     * data changed.
     */
    private JSONArray mDatas;

    public ImageAdapter(Context context, JSONArray mDatas) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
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
        // A recycled row is reused as it is; only the image is set again for the new position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_image_item, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        ImageLoader.getInstance().displayImage(mDatas.getJSONObject(position).getString("thumbnail"), img);
        return convertView;
    }
}
