/*
 * Receives push SDK callbacks as a GTIntentService. The client id is kept in
 * StaticStrings.getuicid, and each pass-through payload is read as JSON to choose which activity
 * to open. A payload without a pid, or with an empty one, opens ReportSuccessActivity. A payload
 * with a pid opens VideoPlayerActivity with pid, surl, hurl and chanelname as extras. The
 * remaining callbacks only write to the log.
 */
package app.bridanix.com.gansuyunshiapp.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.bridanix.com.gansuyunshiapp.VideoPlayerActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.ReportSuccessActivity;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    public DemoIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // Kept in a static field so other code can read the current client id; each new id
        // overwrites the last.
        StaticStrings.getuicid=clientid;
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("GTIntentService","get message1");

        // The payload bytes are decoded with the platform default charset and must form a JSON
        // object, since getString is then called on the result.
        JSONObject jsonObject=JSON.parseObject(new String(msg.getPayload()));
        // getString returns null for an absent key, so both a missing and an empty pid take this
        // branch.
        if (jsonObject.getString("pid")==null||jsonObject.getString("pid").length()==0){
            Intent launchIntent = new Intent(getBaseContext(), ReportSuccessActivity.class);
            // Android requires this flag when an activity is started from a non-activity context
            // such as this service.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(launchIntent);
        }else{
            Intent launchIntent = new Intent(getBaseContext(), VideoPlayerActivity.class);
            // Only pid is checked; surl, hurl and chanelname are passed as they are and end up
            // null in the extras when absent.
            launchIntent.putExtra("pid",jsonObject.getString("pid"));
            launchIntent.putExtra("surl",jsonObject.getString("surl"));
            launchIntent.putExtra("hurl",jsonObject.getString("hurl"));
            launchIntent.putExtra("chanelname",jsonObject.getString("chanelname"));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(launchIntent);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService","get message2");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.e("GTIntentService","get message3");
    }

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.e("GTIntentService","get message4");
	}

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.e("GTIntentService", "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = "
                + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = "
                + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

}
