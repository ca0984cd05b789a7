/*
 * Drives the "my" page from one login flag: an empty user id from StaticStrings.getUser_id means
 * nobody is logged in. The phone label and the card and pay-record shortcuts send a logged-out
 * user to LoginActivity first, while the bug report opens either way. showUser runs on every
 * onResume and after logout. It sets the label and the logout button, and it adds or removes the
 * user's orders child fragment, which lives in R.id.orders under the tag "orders".
 */
package app.bridanix.com.gansuyunshiapp.mypage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.LoginActivity;
import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.bandcard.MyCardsActivity;
import app.bridanix.com.gansuyunshiapp.mypage.activity.BugReportActivity;
import app.bridanix.com.gansuyunshiapp.mypage.activity.MyPayRecordActivity;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

/**
 * 我的：登录信息、收视卡、缴费记录、BUG上传和我的预约
 */
public class MyIndexFragment extends Fragment {
    private TextView phone;
    private Button logout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_index, container, false);
        phone = (TextView) rootView.findViewById(R.id.phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the label shows the phone number and tapping it does nothing.
                if (StaticStrings.getUser_id(getActivity()).equals("")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        rootView.findViewById(R.id.mycards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MyCardsActivity.class);
            }
        });
        rootView.findViewById(R.id.payrecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MyPayRecordActivity.class);
            }
        });
        rootView.findViewById(R.id.bugreport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BugReportActivity.class));
            }
        });
        logout = (Button) rootView.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the in-memory id as well as the stored id and phone, so every later check
                // reads empty; showUser then shows the logged-out state without leaving the page.
                StaticStrings.user_id = "";
                StaticStrings.setUser_id(getActivity(), "");
                StaticStrings.setUser_phone(getActivity(), "");
                showUser();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the views exist, and again on return from LoginActivity, so
        // a fresh login shows at once.
        showUser();
    }

    // 未登录时先登录
    private void open(Class<?> cls) {
        if (StaticStrings.getUser_id(getActivity()).equals("")) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getActivity(), cls));
        }
    }

    // 显示登录用户和他的预约
    private void showUser() {
        // Looking the child up by tag first keeps repeated calls from adding a second copy or
        // removing one that is not there.
        Fragment orders = getChildFragmentManager().findFragmentByTag("orders");
        if (StaticStrings.getUser_id(getActivity()).equals("")) {
            phone.setText("登录/注册");
            logout.setVisibility(View.GONE);
            if (orders != null) {
                getChildFragmentManager().beginTransaction().remove(orders).commit();
            }
        } else {
            phone.setText(StaticStrings.getUser_phone(getActivity()));
            logout.setVisibility(View.VISIBLE);
            if (orders == null) {
                // The tag given here is the one the lookup above searches for.
                getChildFragmentManager().beginTransaction().add(R.id.orders, OrderItemFragment.newInstance("2"), "orders").commit();
            }
        }
    }
}
