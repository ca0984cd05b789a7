package app.bridanix.com.gansuyunshiapp.livepage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.livepage.fragment.LiveItemFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


/**
 * Pager adapter with one LiveItemFragment per tab object; each tab object supplies "id" for the
 * fragment and "title" for its label.
 */
public class LiveFragmentAdapter extends FragmentPagerAdapter {
    private int PAGE_COUNT = 0;
    // by position: a page may be made before the pages in front of it
    private SparseArray<LiveItemFragment> fragmentList=new SparseArray<LiveItemFragment>();
    private Context context;
    private JSONArray data;
    public LiveFragmentAdapter(FragmentManager fm,  Context context,JSONArray tabname) {
        super(fm);
        this.context=context;
        this.data=tabname;
        // The page count is fixed at construction; later changes to the array are not reflected.
        PAGE_COUNT=tabname.size();
    }

    /**
     * Returns the cached fragment, or builds one from the tab id when there is none at that position.
     */
    public  LiveItemFragment getOneFragment(int position){
        if (fragmentList.get(position) == null) {
            String id = ((JSONObject) data.get(position)).getString("id");
            LiveItemFragment fragment= LiveItemFragment.newInstance(id);
            fragmentList.put(position, fragment);
        }
        return fragmentList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        String id = ((JSONObject) data.get(position)).getString("id");
        LiveItemFragment f = LiveItemFragment.newInstance(id);
        fragmentList.put(position,f);
        return f;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject onetab=  (JSONObject) data.get(position);
        return  onetab.getString("title");
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        JSONObject onetab=  (JSONObject) data.get(position);
        tv.setText(onetab.getString("title"));
        return v;
    }
}
