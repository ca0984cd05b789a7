/*
 * Shows two selectable package rows. Tapping a row calls setSelect, which swaps the row icons,
 * updates the local name, price and product id, and writes the order name and numeric price into
 * shared StaticStrings fields for other code to read. onCreateView selects no row, so these values
 * keep their starting state until the user taps a row.
 */
package app.bridanix.com.gansuyunshiapp.indexpage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

public class HighRoadFragment extends Fragment {
    ImageView simg1;
    ImageView simg2;
    LinearLayout sline1;
    LinearLayout sline2;
    private View rootview;
    private String pname = "测试支付";
    private String price = "1";
    private String product_bossid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_high_road, container, false);
        sline1 = (LinearLayout) rootview.findViewById(R.id.sline1);
        sline1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelect(1);
            }
        });
        sline2 = (LinearLayout) rootview.findViewById(R.id.sline2);
        sline2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelect(2);
            }
        });
        simg1 = (ImageView) rootview.findViewById(R.id.simg1);
        simg2 = (ImageView) rootview.findViewById(R.id.simg2);
        // Returns without calling setSelect, so both icons keep their layout-defined state and
        // StaticStrings stays unchanged until a row is tapped.
        return rootview;
    }

    /**
     * Accepts 1 or 2; other values change nothing. Each case stores the amount twice, as an int in
     * StaticStrings.order_price and as a string in price, for example 1080 and "1080" for row 2.
     */
    private void setSelect(int position) {
        switch (position) {
            case 1:
                simg1.setImageResource(R.drawable.select);
                simg2.setImageResource(R.drawable.unselect);
                pname = "测试支付";
                price = "1";
                StaticStrings.order_name="测试支付";
                StaticStrings.order_price=1;
                this.product_bossid="10000212713";
                break;
            case 2:
                simg2.setImageResource(R.drawable.select);
                simg1.setImageResource(R.drawable.unselect);
                pname = "100M高速宽带";
                price = "1080";
                StaticStrings.order_name="100M高速宽带";
                StaticStrings.order_price=1080;
                this.product_bossid="10000216921";
                break;
        }
    }
}
