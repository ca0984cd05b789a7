/*
 * Pager adapter for three homepage tabs. The titles array sets both the page count and the labels.
 * getItem builds ItemFragment.newInstance(position + 1). instantiateItem records the fragment
 * actually attached so getOneFragment can return it. getTabView inflates a custom label for each
 * tab.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.indexpage.fragment.ItemFragment;

/**
 * 首页推荐节目的分页：第 n 页是 ItemFragment.newInstance(n)，即第 n 类今日节目
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private String[] titles = {"热门推荐", "体育赛事", "影视剧场"};
    /**
     * Each slot stays null until the pager creates that page, so getOneFragment returns null for a
     * page that has never been instantiated.
     */
    private ItemFragment[] fragments = new ItemFragment[titles.length];
    private Context context;

    public FragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The numbering starts at 1: page 0 gives newInstance(1) and page 2 gives newInstance(3).
        return ItemFragment.newInstance(position + 1);
    }

    // 记下页面实际显示的碎片（包括恢复的）
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment that FragmentManager restored instead of calling getItem.
        // Caching here, not in getItem, keeps the reference to the fragment that is really shown.
        ItemFragment fragment = (ItemFragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    public ItemFragment getOneFragment(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the layout params on tab_item's root element are not
        // applied.
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setText(titles[position]);
        return v;
    }
}
