/*
 * Runs the splash screen: it asks once for privacy consent, checks the server for a newer app
 * version, loads a start-page ad, and after a fixed delay moves on to MainActivity. The steps
 * chain through callbacks: alertYs leads to checkVersion, which leads to getAdList unless the user
 * leaves to download an update or rejects consent, and getAdList posts the delayed message that
 * the handler turns into the switch to MainActivity. Consent is remembered in shared preferences,
 * so the dialog appears only while the stored value is empty.
 */
package app.bridanix.com.gansuyunshiapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.indexpage.dialog.ProductDetailsDialog;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.SharedPreferencesHelper;
import app.bridanix.com.gansuyunshiapp.utils.VersionUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class StartPageActivity extends AppCompatActivity {

    /**
     * Created in onCreate on the main thread; any message it receives, whatever its content, opens
     * MainActivity and closes the splash.
     */
    private Handler handler;

    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    private ImageView adimg ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_page);
        adimg=(ImageView) findViewById(R.id.adimg);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent = new Intent(StartPageActivity.this,MainActivity.class);
                startActivity(intent);
                StartPageActivity.this.finish();
            }
        };

        // Must run after handler is assigned, since every path through getAdList ends by posting
        // to it.
        alertYs();

    }


    private void  alertYs(){
        boolean[] selection=new boolean[1];
        selection[0]=false;

        final SharedPreferencesHelper sharedPreferencesHelper=new SharedPreferencesHelper(StartPageActivity.this, "bridanix");

        // An empty stored value, as before any answer was given, shows the consent dialog; once
        // accept has saved "true", later launches go straight to the version check.
        if(sharedPreferencesHelper.getSharedPreference("acceptYs","").toString().equals("")) {

            // The dialog cannot be dismissed by Back or an outside touch, so the user must pick
            // accept or reject.
            final ProductDetailsDialog dialog = new ProductDetailsDialog(StartPageActivity.this, R.style.customDialog, R.layout.dialog_useraccept_layout_alert);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setCancelable(false);


            Button button = (Button) dialog.findViewById(R.id.accept);
            Button rejectButton = (Button) dialog.findViewById(R.id.reject);

            WebView details = (WebView) dialog
                    .findViewById(R.id.details);

            details.loadUrl("http://www.portal-site.example:18009/program/yinsi");


            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Saving "true" makes the check at the top of alertYs skip the dialog on later
                    // launches.
                    sharedPreferencesHelper.put("acceptYs","true");
                    checkVersion();

                }
            });

            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Rejecting closes the splash without ever reaching MainActivity.
                    StartPageActivity.this.finish();

                }
            });
        }else{

            checkVersion();
        }


    }
    //版本更新
    private void checkVersion(){


        HashMap<String,String> params=new HashMap();

        httpRequestUtils.setClientOutTime(1000);
        httpRequestUtils.post_req("version_manager/getLastedVersion", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Only a "status" of "200" reads version data; any other status, or a failed
                // request, goes straight to the ad step.
                JSONObject newsDic = JSON.parseObject(new String(bytes));
                if(newsDic.getString("status").equals("200")) {
                    final  JSONObject  resjson= newsDic.getJSONObject("data");
                    final  int versionNumber=resjson.getInteger("versionNumber");
                    int versionCode = VersionUtils.getLocalVersion(StartPageActivity.this);
                    final String versionDesc=resjson.getString("versionDesc");
                    String  versionType=resjson.getString("verstionType");

                    // A higher server number means an update exists: versionNumber 5 against a
                    // local 4 shows the dialog, while 4 against 4 skips to the ads.
                    if (versionNumber > versionCode) {
                        final ProductDetailsDialog dialog = new ProductDetailsDialog(StartPageActivity.this,R.style.customDialog,R.layout.version_desc_layout);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        dialog.setCancelable(false);

                        TextView details = (TextView) dialog
                                .findViewById(R.id.details);
                        details.setText(versionDesc);

                        Button button= (Button) dialog.findViewById(R.id.update);
                        Button cancel= (Button) dialog.findViewById(R.id.cancel);

                        // Type "2" hides cancel so the update button is the only way past the
                        // dialog; type "3" starts the ad step, and so the timed move to
                        // MainActivity, while the dialog is still open; any other type waits for
                        // the user's choice.
                        if(versionType.equals("2")) {
                            cancel.setVisibility(View.GONE);
                        }else  if (versionType.equals("3")){

                         getAdList();
                        }
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download link is read only when tapped and handed to
                                // whichever app handles ACTION_VIEW; the splash then finishes, so
                                // MainActivity is not opened on this path.
                                String downloadurl=resjson.getString("downloadurl");
                                dialog.dismiss();
                                Uri uri = Uri.parse(downloadurl);
                                //创建Intent意图
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                StartPageActivity.this.finish();
                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                getAdList();
                            }
                        });



                    }else{

                        //更新广告页
                        getAdList();

                    }

                }else {
                   getAdList();


                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                getAdList();
            }
        });

    }

    /**
     * Asks for ads of type "1" and shows the first image in the returned list, or the bundled
     * startpage drawable when the list is empty, the status is not "200" or the request fails.
     * Each of these four paths ends by posting a message delayed 3000 ms, after which the handler
     * opens MainActivity.
     */
    private  void  getAdList(){


        HashMap<String,String> params=new HashMap();

        params.put("type","1");
        httpRequestUtils.setClientOutTime(1000);
        httpRequestUtils.post_req("ad/getadlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                JSONObject newsDic = JSON.parseObject(new String(bytes));
                if(newsDic.getString("status").equals("200")) {
                    //解析广告列表，默认用第一个

                    JSONArray data = newsDic.getJSONArray("data");
                    if(data.size()>0){
                       String imgurl= data.getJSONObject(0).getString("imgurl");
                        // ImageLoader loads the image asynchronously, so the 3000 ms timer starts
                        // now rather than when the picture arrives.
                        ImageLoader.getInstance().displayImage(imgurl, adimg);
                        handler.sendMessageDelayed(new Message(),3000L);

                    }else{
                        adimg.setImageResource(R.drawable.startpage);
                        handler.sendMessageDelayed(new Message(),3000L);

                    }

                }else{
                    adimg.setImageResource(R.drawable.startpage);
                    handler.sendMessageDelayed(new Message(),3000L);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                adimg.setImageResource(R.drawable.startpage);
                handler.sendMessageDelayed(new Message(),3000L);

            }
        });
    }
}
