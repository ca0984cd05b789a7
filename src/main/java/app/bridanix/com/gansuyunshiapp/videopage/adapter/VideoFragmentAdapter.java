/*
 * Turns a JSON array of entries into pager pages: each entry's "id" and "epgcolumnid" build a
 * VideoItemFragment, its "title" becomes the page title, and getTabView inflates a custom tab view
 * showing that same title. The page count is read once in the constructor, so entries added to the
 * array afterwards are not counted by getCount.
 */
package app.bridanix.com.gansuyunshiapp.videopage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.videopage.fragment.VideoItemFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class VideoFragmentAdapter extends FragmentPagerAdapter {
    private int PAGE_COUNT = 0;
    private JSONArray data;
    private Context context;
    public VideoFragmentAdapter(FragmentManager fm, Context context, JSONArray data) {
        super(fm);
        this.context = context;
        this.data = data;
        // The count is fixed here from the array's size; a null array throws a
        // NullPointerException at this call.
        this.PAGE_COUNT = data.size();
    }
    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        JSONObject o = (JSONObject) data.get(position);
        return VideoItemFragment.newInstance(o.getString("id"),o.getString("epgcolumnid"));
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject typeitem = (JSONObject) data.get(position);
        return typeitem.getString("title");
    }
    /**
     * Inflated with no parent, so the caller attaches the view itself; the text always matches
     * getPageTitle for the same position.
     */
    public View getTabView(int position) {
        View tab = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) tab.findViewById(R.id.textView);
        JSONObject typeitem = (JSONObject) data.get(position);
        tv.setText(typeitem.getString("title"));
        return tab;
    }
}
