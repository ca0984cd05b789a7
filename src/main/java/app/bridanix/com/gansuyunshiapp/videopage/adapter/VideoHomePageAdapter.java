/*
 * Fills a list of section rows, where each JSON item carries a "list" array of videos shown in
 * seven fixed slots with a title, a second title and a thumbnail. getView reuses recycled rows
 * through a ViewHolder stored as the view's tag, hides every slot, then shows and fills one slot
 * per video, loading thumbnails through the Universal Image Loader instance. Tapping a filled slot
 * starts MoviePlayerActivity with that video's "id" and "columnId" as the "id" and "columnid"
 * extras.
 */
package app.bridanix.com.gansuyunshiapp.videopage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.videopage.activity.MoviePlayerActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class VideoHomePageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private JSONArray mDatas;
    private int selectnum = 0;
    private ImageLoader loader;
    private Context context;
    /**
     * Memory and disk caching options, handed to the loader as its default display options, so the
     * displayImage calls below, which pass no options of their own, use them.
     */
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public VideoHomePageAdapter(Context context, JSONArray mDatas) {
        // getInstance returns the loader shared by the whole process; the init call below gives it
        // a configuration built from this context with defaultOptions as its display defaults.
        loader = ImageLoader.getInstance();
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mDatas = mDatas;
        loader.init(new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).build());
    }

    @Override
    public int getCount() {
        // Each JSON item is one row, so a section holding several videos still takes a single list
        // row.
        return this.mDatas.size();
    }
    @Override
    public Object getItem(int position) {
        return this.mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when items shift.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its slot, image and text views in a holder
        // set as the tag; a recycled row takes them back from the tag, which avoids a findViewById
        // call per view on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_video_homepageitem, parent, false);
            holder = new ViewHolder();
            // title11 to title17 receive each slot's "title" and title21 to title27 its "title2";
            // the last digit is the slot number from 1 to 7.
            holder.title11 = (TextView) convertView.findViewById(R.id.title11);
            holder.title12 = (TextView) convertView.findViewById(R.id.title12);
            holder.title13 = (TextView) convertView.findViewById(R.id.title13);
            holder.title14 = (TextView) convertView.findViewById(R.id.title14);
            holder.title15 = (TextView) convertView.findViewById(R.id.title15);
            holder.title16 = (TextView) convertView.findViewById(R.id.title16);
            holder.title17 = (TextView) convertView.findViewById(R.id.title17);

            holder.title21 = (TextView) convertView.findViewById(R.id.title21);
            holder.title22 = (TextView) convertView.findViewById(R.id.title22);
            holder.title23 = (TextView) convertView.findViewById(R.id.title23);
            holder.title24 = (TextView) convertView.findViewById(R.id.title24);
            holder.title25 = (TextView) convertView.findViewById(R.id.title25);
            holder.title26 = (TextView) convertView.findViewById(R.id.title26);
            holder.title27 = (TextView) convertView.findViewById(R.id.title27);

            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2= (ImageView) convertView.findViewById(R.id.img2);
            holder.img3= (ImageView) convertView.findViewById(R.id.img3);
            holder.img4= (ImageView) convertView.findViewById(R.id.img4);
            holder.img5= (ImageView) convertView.findViewById(R.id.img5);
            holder.img6= (ImageView) convertView.findViewById(R.id.img6);
            holder.img7= (ImageView) convertView.findViewById(R.id.img7);

            // sline1 to sline7 are the clickable containers of the seven slots, found by the ids
            // video1 to video7; their visibility decides which slots appear in the row.
            holder.sline1 = (LinearLayout) convertView.findViewById(R.id.video1);
            holder.sline2 = (LinearLayout) convertView.findViewById(R.id.video2);
            holder.sline3 = (LinearLayout) convertView.findViewById(R.id.video3);
            holder.sline4 = (LinearLayout) convertView.findViewById(R.id.video4);
            holder.sline5 = (LinearLayout) convertView.findViewById(R.id.video5);
            holder.sline6 = (LinearLayout) convertView.findViewById(R.id.video6);
            holder.sline7 = (LinearLayout) convertView.findViewById(R.id.video7);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row needs a "list" array: fastjson's getJSONArray returns null for a missing key,
        // and list.size() below would then throw a NullPointerException.
        JSONObject itemjson = (JSONObject)mDatas.get(position);
        JSONArray list = itemjson.getJSONArray("list");
        // Slots are hidden first, so a recycled row shows only this section's videos; indexes 0
        // to 6 have a slot, and items beyond the seventh fall through the switch and are dropped.
        for (View slot : new View[]{holder.sline1, holder.sline2, holder.sline3, holder.sline4, holder.sline5, holder.sline6, holder.sline7}) {
            slot.setVisibility(View.INVISIBLE);
        }
        // Index i picks the slot; for example, a section with three videos fills slots 1 to 3
        // through cases 0 to 2, while slots 4 to 7 stay invisible from the reset above.
        for(int i=0;i<list.size();i++){
            // Declared final so the click listener created in the matching case can still read
            // this video's fields when the tap happens later.
            final JSONObject json = (JSONObject)list.get(i);
            switch (i){
                case 0:
                    holder.title11.setText(json.getString("title"));
                    holder.title21.setText(json.getString("title2"));
                    // displayImage loads asynchronously, so the thumbnail appears after getView
                    // has already returned the row.
                    loader.displayImage(json.getString("thumbnail"),holder.img1);
                    holder.sline1.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind and replaces the one a recycled row
                    // carried, so a tap opens the video currently shown in that slot.
                    holder.sline1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The intent is built with the tapped view's context but started
                            // through the adapter's context; note the extra key "columnid" differs
                            // in case from the JSON key "columnId".
                            Intent intent = new Intent(v.getContext(), MoviePlayerActivity.class);
                            intent.putExtra("id",json.getString("id"));
                            intent.putExtra("columnid",json.getString("columnId"));
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Cases 1 to 6 repeat case 0 with the next slot's views, so a change to one case
                // has to be repeated in all seven.
                case 1:
                    holder.title12.setText(json.getString("title"));
                    holder.title22.setText(json.getString("title2"));
                    loader.displayImage(json.getString("thumbnail"),holder.img2);
                    holder.sline2.setVisibility(View.VISIBLE);
                    holder.sline2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MoviePlayerActivity.class);
                            intent.putExtra("id",json.getString("id"));
                            intent.putExtra("columnid",json.getString("columnId"));
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    holder.title13.setText(json.getString("title"));
                    holder.title23.setText(json.getString("title2"));
                    loader.displayImage(json.getString("thumbnail"),holder.img3);
                    holder.sline3.setVisibility(View.VISIBLE);
                    holder.sline3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MoviePlayerActivity.class);
                            intent.putExtra("id",json.getString("id"));
                            intent.putExtra("columnid",json.getString("columnId"));
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 3:
                    holder.title14.setText(json.getString("title"));
                    holder.title24.setText(json.getString("title2"));
                    loader.displayImage(json.getString("thumbnail"),holder.img4);
                    holder.sline4.setVisibility(View.VISIBLE);
                    holder.sline4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MoviePlayerActivity.class);
                            intent.putExtra("id",json.getString("id"));
                            intent.putExtra("columnid",json.getString("columnId"));
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 4:
                    holder.title15.setText(json.getString("title"));
                    holder.title25.setText(json.getString("title2"));
                    loader.displayImage(json.getString("thumbnail"),holder.img5);
                    holder.sline5.setVisibility(View.VISIBLE);
                    holder.sline5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MoviePlayerActivity.class);
                            intent.putExtra("id",json.getString("id"));
                            intent.putExtra("columnid",json.getString("columnId"));
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 5:
                    holder.title16.setText(json.getString("title"));
                    holder.title26.setText(json.getString("title2"));
                    loader.displayImage(json.getString("thumbnail"),holder.img6);
                    holder.sline6.setVisibility(View.VISIBLE);
                    holder.sline6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MoviePlayerActivity.class);
                            intent.putExtra("id",json.getString("id"));
                            intent.putExtra("columnid",json.getString("columnId"));
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 6:
                    holder.title17.setText(json.getString("title"));
                    holder.title27.setText(json.getString("title2"));
                    loader.displayImage(json.getString("thumbnail"),holder.img7);
                    holder.sline7.setVisibility(View.VISIBLE);
                    holder.sline7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MoviePlayerActivity.class);
                            intent.putExtra("id",json.getString("id"));
                            intent.putExtra("columnid",json.getString("columnId"));
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
        return convertView;
    }
    /**
     * Holds one row's views; its fields are filled once when the row is inflated and read on every
     * later bind of that row.
     */
    class ViewHolder {
        LinearLayout sline1,sline2,sline3,sline4,sline5,sline6,sline7;
        ImageView    img1,img2,img3,img4,img5,img6,img7;
        TextView title11,
                title12,
                title13,
                title14,
                title15,
                title16,
                title17,
                title21,
                title22,
                title23,
                title24,
                title25,
                title26,
                title27;
    }
}
