/*
 * Hosts the app's main tabs and routes launch requests to a live player. onCreate first runs
 * initFragment, which looks up fragments by tag and builds the navigation listener, and only then
 * hands that listener to the bottom bar and selects the home tab, which makes the listener add the
 * home fragment. Each tab switch hides every cached fragment and then adds or shows one, so
 * fragments stay attached between switches. Launch extras, or a transfer query parameter on the
 * launch URI, decide whether a live stream player or a report screen opens on top, both in
 * onCreate and again in onNewIntent.
 */
package app.bridanix.com.gansuyunshiapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import app.bridanix.com.gansuyunshiapp.commonviews.WebviewActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.ReportSuccessActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.fragment.IndexFragment;
import app.bridanix.com.gansuyunshiapp.livepage.fragment.BackLiveFragment;
import app.bridanix.com.gansuyunshiapp.livepage.fragment.LiveIndexFragment;
import app.bridanix.com.gansuyunshiapp.mypage.fragment.MyIndexFragment;
import app.bridanix.com.gansuyunshiapp.shoppage.fragment.ShopIndexFragment;
import app.bridanix.com.gansuyunshiapp.utils.BottomNavigationViewHelper;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;
import app.bridanix.com.gansuyunshiapp.videopage.fragment.VideoFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.UMShareAPI;

//首页
public class MainActivity extends AppCompatActivity {



    public BottomNavigationView navigation;
    private FragmentManager fragmentManager;
    /**
     * Each tab fragment stays null until its tab is first selected or a fragment with its tag is
     * found in initFragment; the listener uses null to choose between adding a fragment and
     * showing the existing one.
     */
    private IndexFragment indexFragment;
    private LiveIndexFragment liveIndexFragment;
    private BackLiveFragment backLiveFragment;
    private MyIndexFragment myIndexFragment;
    private VideoFragment vodFragment;
    private ShopIndexFragment shopIndexFragment;

    /**
     * Assigned only in initFragment and null before that, so initFragment has to run before the
     * bar is given this listener.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any exception from initFragment is caught and ignored, and setup of the bar and the
        // launch routing carries on.
        try {
            // the fragments that come back with a saved state are taken up in initFragment, and any
            // other tab makes its own anew
            initFragment(null);
        }catch (Exception e){

        }
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting home calls the listener set on the line above, which adds the home fragment to
        // the container; reversing these two lines would leave the container empty at start.
        navigation.setSelectedItemId(R.id.navigation_home);
        //禁用shift mode
        BottomNavigationViewHelper.disableShiftMode(navigation);
        // The four extras matter only when redirect equals "live"; pid picks the branch, and surl,
        // hurl and chanelname are passed to the player as they are, possibly null.
        String redirect=getIntent().getStringExtra("redirect");
        //直播编号
        String pid=getIntent().getStringExtra("pid");
        //直播串流
        String surl=getIntent().getStringExtra("surl");
        //直播串流
        String hurl=getIntent().getStringExtra("hurl");
        //频道名称
        String chanelname=getIntent().getStringExtra("chanelname");

        Uri uriData= getIntent().getData();
        // redirect is checked first, so a live redirect in the extras wins over any transfer
        // parameter in the URI data.
        if(redirect!=null&&redirect.equals("live")){
          if(pid!=null&&pid.length()!=0){
              Intent intent=new Intent(MainActivity.this,VideoPlayerActivity.class);
              intent.putExtra("pid",pid);
              intent.putExtra("surl",surl);
              intent.putExtra("hurl",hurl);
              intent.putExtra("chanelname",chanelname);
              startActivity(intent);
          }else{

              Intent intent=new Intent(MainActivity.this,ReportSuccessActivity.class);
                    startActivity(intent);
          }

        }else{
            // The transfer parameter must parse as a JSON object; any other launch URI, or none,
            // leaves just the home tab. Example: transfer={"pid":"7","surl":"a"} opens the player
            // with pid 7, surl a, and hurl and chanelname null, while {"pid":""} opens
            // ReportSuccessActivity.
            if(uriData!=null&&JSON.isValidObject(uriData.getQueryParameter("transfer"))){
                String transfer=uriData.getQueryParameter("transfer");
                Log.e("transfer",transfer);
                JSONObject transferObj=JSON.parseObject(transfer);
                if(transferObj.getString("pid")!=null&&transferObj.getString("pid").length()!=0){
                    Intent intent=new Intent(MainActivity.this,VideoPlayerActivity.class);
                    intent.putExtra("pid",transferObj.getString("pid"));
                    intent.putExtra("surl",transferObj.getString("surl"));
                    intent.putExtra("hurl",transferObj.getString("hurl"));
                    intent.putExtra("chanelname",transferObj.getString("chanelname"));
                    startActivity(intent);
                }else{

                    Intent intent=new Intent(MainActivity.this,ReportSuccessActivity.class);
                    startActivity(intent);
                }

            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when a new intent reaches this already running activity; it reads the passed intent
        // because getIntent() still returns the one that first started the activity, then applies
        // the same routing as onCreate without touching the tabs.
        String redirect=intent.getStringExtra("redirect");
        //直播编号
        String pid=intent.getStringExtra("pid");
        //直播串流
        String surl=intent.getStringExtra("surl");
        //直播串流
        String hurl=intent.getStringExtra("hurl");
        //频道名称
        String chanelname=intent.getStringExtra("chanelname");

        Uri uriData= intent.getData();
        if(redirect!=null&&redirect.equals("live")){
            if(pid!=null&&pid.length()!=0){
                Intent vintent=new Intent(MainActivity.this,VideoPlayerActivity.class);
                vintent.putExtra("pid",pid);
                vintent.putExtra("surl",surl);
                vintent.putExtra("hurl",hurl);
                vintent.putExtra("chanelname",chanelname);
                startActivity(vintent);
            }else{
                Intent vintent=new Intent(MainActivity.this,ReportSuccessActivity.class);
               startActivity(vintent);
            }

        }else{
            if(uriData!=null&&JSON.isValidObject(uriData.getQueryParameter("transfer"))){
                String transfer=uriData.getQueryParameter("transfer");
                Log.e("transfer",transfer);
                JSONObject transferObj=JSON.parseObject(transfer);
                if(transferObj.getString("pid")!=null&&transferObj.getString("pid").length()!=0){
                    Intent vintent=new Intent(MainActivity.this,VideoPlayerActivity.class);
                    vintent.putExtra("pid",transferObj.getString("pid"));
                    vintent.putExtra("surl",transferObj.getString("surl"));
                    vintent.putExtra("hurl",transferObj.getString("hurl"));
                    vintent.putExtra("chanelname",transferObj.getString("chanelname"));
                    startActivity(vintent);
                }else{
                    Intent vintent=new Intent(MainActivity.this,ReportSuccessActivity.class);
                    startActivity(vintent);
                }

            }
        }
    }


   /**
    * Swaps the home fragment for a fresh IndexFragment under the same tag in one transaction, so
    * later lookups of "indexFragment" find the new one. It needs initFragment to have run so
    * fragmentManager is set, and the new fragment is added without hiding the other tabs first.
    */
   public void refresh(){
       FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(indexFragment);

      indexFragment=new IndexFragment();
       transaction.add(R.id.container, indexFragment, "indexFragment");
       transaction.commit();


   }
    /**
     * Hides every tab fragment that has been created, leaving each one added so its view and state
     * survive; the listener calls this before adding or showing the chosen tab.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (indexFragment != null) {
            transaction.hide(indexFragment);
        }
        if (liveIndexFragment != null) {
            transaction.hide(liveIndexFragment);
        }
        if (backLiveFragment != null) {
            transaction.hide(backLiveFragment);
        }
        if (shopIndexFragment != null) {
            transaction.hide(shopIndexFragment);
        }
        if (myIndexFragment != null) {
            transaction.hide(myIndexFragment);
        }
        if (vodFragment != null) {
            transaction.hide(vodFragment);
        }
    }

    /**
     * Looks up fragments already in the fragment manager by their tags and builds the tab listener
     * around them. The tags here must match those in the add calls below: the back-live tab uses
     * "videoFragment" and the on-demand tab "vodFragment". The savedInstanceState parameter only
     * steers the listener's branches; with null, as onCreate passes, a tab whose field is still
     * null always gets a newly built fragment.
     */
    private void  initFragment(final  Bundle savedInstanceState){


        fragmentManager = getSupportFragmentManager();
        indexFragment = (IndexFragment) fragmentManager.findFragmentByTag("indexFragment");
        liveIndexFragment = (LiveIndexFragment) fragmentManager.findFragmentByTag("liveIndexFragment");
        backLiveFragment = (BackLiveFragment) fragmentManager.findFragmentByTag("videoFragment");
        vodFragment = (VideoFragment) fragmentManager.findFragmentByTag("vodFragment");
        myIndexFragment = (MyIndexFragment) fragmentManager.findFragmentByTag("myIndexFragment");
        mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each selection opens its own transaction and commits it inside the matching
                // case; an unknown id returns false without committing, and the bar then does not
                // mark that item as selected.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideFragments(transaction);

                Log.i("xingei",item.getItemId()+"");
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                    {
                        Log.i("xingei","1");
                        // live_type is set to "1" for the home and live tabs and to "2" for the
                        // back-live tab; the on-demand and my tabs leave it at whatever was last
                        // set.
                        StaticStrings.live_type="1";
                        // The first selection adds the fragment under its tag; later selections
                        // only show the instance that hideFragments had hidden.
                        if (indexFragment == null) {
                            if (savedInstanceState == null) {
                                indexFragment =  new IndexFragment();
                            }
                            else {

                                indexFragment = (IndexFragment) getSupportFragmentManager().findFragmentByTag("indexFragment");

                            }

                            transaction.add(R.id.container, indexFragment, "indexFragment");
                        }
                        else {
                            transaction.show(indexFragment);

                        }
                        transaction.commit();
                        return true;
                    }
                    case R.id.livebutton:
                    {

                          StaticStrings.live_type="1";
                        if (liveIndexFragment == null) {
                            if (savedInstanceState == null) {
                                liveIndexFragment = new LiveIndexFragment();
                            }
                            else {

                                liveIndexFragment = (LiveIndexFragment) getSupportFragmentManager().findFragmentByTag("liveIndexFragment");

                            }

                            transaction.add(R.id.container, liveIndexFragment, "liveIndexFragment");
                        }
                        else {
                            transaction.show(liveIndexFragment);
                        }
                        transaction.commit();
                        return true;
                    }
                    case R.id.videobutton:
                    {
                        StaticStrings.live_type="2";
                        if (backLiveFragment == null) {
                            if (savedInstanceState == null) {
                                backLiveFragment = new BackLiveFragment();
                            }
                            else {
                                backLiveFragment = (BackLiveFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
                            }
                            transaction.add(R.id.container, backLiveFragment, "videoFragment");
                        }
                        else {
                            transaction.show(backLiveFragment);
                        }
                        transaction.commit();
                        return true;
                    }
                    case R.id.vodbutton:
                    {
                        if (vodFragment == null) {
                            if (savedInstanceState == null) {
                                vodFragment = new VideoFragment();
                            }
                            else {
                                vodFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag("vodFragment");
                            }
                            transaction.add(R.id.container, vodFragment, "vodFragment");
                        }
                        else {
                            transaction.show(vodFragment);
                        }
                        transaction.commit();
                        return true;
                    }
                    case R.id.mybutton:
                    {
                        if (myIndexFragment == null) {
                            if (savedInstanceState == null) {
                                myIndexFragment = new MyIndexFragment();
                            }
                            else {
                                myIndexFragment = (MyIndexFragment) getSupportFragmentManager().findFragmentByTag("myIndexFragment");
                            }
                            transaction.add(R.id.container, myIndexFragment, "myIndexFragment");
                        }
                        else {
                            transaction.show(myIndexFragment);
                        }
                        transaction.commit();
                        return true;
                    }
                }
                return false;
            }
        };
    }


    @Override
    public  void onBackPressed(){
        super.onBackPressed();
    }

   @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result code 1 means the result carries a "result" string, which is
        // opened as payBaseUrl in WebviewActivity; other code pairs skip this step.
        if(requestCode == 1 && resultCode == 1) {
            String result = data.getStringExtra("result");
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            intent.putExtra("payBaseUrl", result);
            startActivity(intent);
    }
        // The share SDK is given every result, including the one handled above, so its own result
        // callbacks still run.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
