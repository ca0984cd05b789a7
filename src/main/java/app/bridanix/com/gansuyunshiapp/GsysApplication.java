/*
 * Sets up the shared image loader with default settings and starts the Getui push client, which
 * sends incoming push messages to DemoIntentService.
 */
package app.bridanix.com.gansuyunshiapp;

import android.app.Application;

import app.bridanix.com.gansuyunshiapp.services.DemoIntentService;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GsysApplication extends Application {

    @Override
    public void onCreate() {
        // Application.onCreate runs once per process, before any activity is created, so later
        // screens can use ImageLoader.getInstance() without setting it up again.
        super.onCreate();
        //图片加载器只初始化一次
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        //个推：注册接收消息的服务
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, DemoIntentService.class);
    }
}
