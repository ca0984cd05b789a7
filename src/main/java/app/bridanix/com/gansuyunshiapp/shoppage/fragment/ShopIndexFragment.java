package app.bridanix.com.gansuyunshiapp.shoppage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bridanix.com.gansuyunshiapp.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ShopIndexFragment extends Fragment {


    public ShopIndexFragment() {
        // Required empty public constructor
    }


    /**
     * Only inflates the layout. No data is loaded and no listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_shop_index, container, false);

        return rootView;
    }


}
