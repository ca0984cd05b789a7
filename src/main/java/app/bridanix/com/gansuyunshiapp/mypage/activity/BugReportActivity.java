/*
 * Lets the user pick up to nine photos and submit a bug description along with them. On submit,
 * each photo is uploaded on its own under a random UUID name. When the last upload succeeds, the
 * description and the comma-joined names are posted to the report endpoint. photos, imagecount,
 * images and pd are shared between the click handler and the asynchronous callbacks, so the order
 * is: pick, then submit, then the uploads, then the report. Without photos, a non-empty
 * description is posted directly.
 */
package app.bridanix.com.gansuyunshiapp.mypage.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

public class BugReportActivity extends AppCompatActivity {
    private HttpUtils httpUtils;
    private String uploadHost = "http://upload.example:18010/fileservice/servlet/ReceiveFileServlet";
    /**
     * Null until the picker returns a result. After that it stays set, so every later submit
     * uploads the whole selection again.
     */
    private ArrayList<String> photos = null;
    private GridView videogrid;
    private ImageAdapter gridadapter;
    /**
     * Counts the successful uploads of the current submit; each submit starts it again at 0.
     */
    private int imagecount = 0;
    /**
     * Holds the current submit's uploaded names, each followed by a comma. For two uploads "a" then
     * "b" it ends as "b,a,"; the order is that of completion, not of selection.
     */
    private String images = "";
    private TextView seletimg;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    /**
     * Shown only on the upload path. Each callback checks it for null because a submit without
     * photos never creates it.
     */
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report);
        // xUtils client with a 10000 ms timeout, used only for the file uploads; the report goes
        // through httpRequestUtils.
        httpUtils = new HttpUtils(10000);

        seletimg = (TextView) findViewById(R.id.seletimg);
        seletimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery-only picker with at most nine photos, no GIFs and no preview. The chosen
                // paths come back in onActivityResult under PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder()
                        .setPhotoCount(9)
                        .setShowCamera(false)
                        .setShowGif(false)
                        .setPreviewEnabled(false)
                        .start(BugReportActivity.this, PhotoPicker.REQUEST_CODE);
            }
        });

        videogrid = (GridView) findViewById(R.id.videogrid);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("BUG上传");

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.uploadbug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With photos, the report waits for the uploads, and it is sent even when the
                // description is empty. Without photos, the report goes out only if the
                // description is non-empty. In that case images is still empty, because photos has
                // never been set.
                if (photos != null) {
                    pd = ProgressDialog.show(BugReportActivity.this, "", "正在上传，请稍后……");
                    imagecount = 0;
                    images = "";
                    // All uploads start at once and may finish in any order.
                    for (String imgpath : photos) {
                        uploadImg(uploadHost, imgpath);
                    }
                } else {
                    EditText et_desc = (EditText) findViewById(R.id.desc);
                    String desc = et_desc.getText().toString();
                    if (desc.length() > 0) {
                        report(desc, images);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                if (data != null) {
                    // A new pick replaces the earlier selection entirely.
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    JSONArray array = new JSONArray();
                    for (String str : photos) {
                        JSONObject obj = new JSONObject();
                        obj.put("thumbnail", "file://" + str);
                        array.add(obj);
                    }
                    gridadapter = new ImageAdapter(this, array);
                    videogrid.setAdapter(gridadapter);
                }
            }
        }
    }

    private void uploadImg(String uploadHost, String imgpath) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(imgpath));
        // The UUID goes to the server as the msg field beside the file, and the same string is
        // later listed in the report.
        final String imgname = UUID.randomUUID().toString();
        params.addBodyParameter("msg", imgname);
        httpUtils.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Other uploads in flight continue after a failure, but imagecount can then never
                // reach photos.size(), so no report is sent for this submit.
                Toast.makeText(BugReportActivity.this, "上传失败，检查一下服务器地址是否正确", Toast.LENGTH_SHORT).show();
                if (pd != null)
                    pd.dismiss();
                Log.i("MainActivity", arg0.getExceptionCode() + "=====" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("MainActivity", "====upload_error=====" + arg0.result);
                imagecount++;
                // Prepending puts the most recent completion first.
                images = imgname + "," + images;
                // The report fires only when every upload has succeeded. A failure closes the
                // progress dialog, and the user may submit again.
                if (imagecount == photos.size()) {
                    EditText et_desc = (EditText) findViewById(R.id.desc);
                    String desc = et_desc.getText().toString();
                    report(desc, images);
                }

            }
        });
    }

    /**
     * Posts desc and the comma-joined image names. The dialog is dismissed on both outcomes; the
     * success dialog appears only for status "200", else a toast tells why.
     */
    private void report(String desc, String imgnames) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("desc", desc);
        extras.put("images", imgnames);
        httpRequestUtils.post_req("/user/reportbug", extras, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (pd != null)
                    pd.dismiss();


                // A response without status throws before either dialog or toast is shown.
                JSONObject resobj = JSON.parseObject(new String(responseBody));
                if (resobj.getString("status").equals("200")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BugReportActivity.this);
                    builder.setIcon(R.drawable.icon_small);
                    builder.setMessage("BUG上传成功，感谢您的参与！");
                    builder.setPositiveButton("返回云视", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the success dialog closes this screen.
                            BugReportActivity.this.finish();
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(BugReportActivity.this, resobj.getString("messsage"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (pd != null)
                    pd.dismiss();
                Toast.makeText(BugReportActivity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
