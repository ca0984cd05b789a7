package app.bridanix.com.gansuyunshiapp.mypage.adapter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;

/**
 * 订单（预约）列表适配器: the rows of tvcard/getorderlist as they came, shown as the pay records are
 */
public class OrderListAdapter extends MyPayRecordListAdapter {

    /**
     * A fastjson JSONArray is a List and its JSONObject rows are Maps, so the parent takes them
     * unchanged.
     */
    public OrderListAdapter(Context context, JSONArray data) {
        super(context, data);
    }
}
