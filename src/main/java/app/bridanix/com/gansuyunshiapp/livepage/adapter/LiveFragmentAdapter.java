package app.bridanix.com.gansuyunshiapp.livepage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.livepage.fragment.LiveItemFragemt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter with one LiveItemFragemt per tab object; each tab object supplies "id" for the
 * fragment and "title" for its label.
 */
public class LiveFragmentAdapter extends FragmentPagerAdapter {
    private int PAGE_COUNT = 0;
    private List<LiveItemFragemt> fragmentList=new ArrayList<LiveItemFragemt>();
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
     * Returns the cached fragment, or builds one from the tab id when the index lookup throws.
     */
    public  LiveItemFragemt getOneFragment(int position){
        try{
            return fragmentList.get(position);
        }catch (Exception e){
            String shid = ((JSONObject) data.get(position)).getString("id");
            LiveItemFragemt oneaddfragment= LiveItemFragemt.newInstance(shid);
            // add(position, …) inserts at that index and shifts later entries, and it throws if
            // position is past the list's size.
            fragmentList.add(position, oneaddfragment);
            return fragmentList.get(position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        String shid = ((JSONObject) data.get(position)).getString("id");
        LiveItemFragemt f= null;
        f = LiveItemFragemt.newInstance(shid);
        try {
            // Insert failures are swallowed, so the cache can lack fragments the pager is showing.
            fragmentList.add(position,f);
        }catch (Exception e){   /*do nothing */   }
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
