package cn.rongcloud.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import cn.rongcloud.im.im.IMManager;
import cn.rongcloud.im.net.NetworkService;

public class SealApp extends Application {
    private static SealApp application;
    /** The resumed activity. */
    public Activity topActivity;

    public static SealApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        IMManager.getInstance().init(this);
        new Thread(this::readConfig).start();
    }

    /** Keeps the server's "displayRedPacket" switch (red packet and transfer plugins, the money row) in "config". */
    private void readConfig() {
        try {
            JSONObject json = new JSONObject(NetworkService.INSTANCE.getApiService().getConfig().blockingFirst().string());
            if (json.getInt("code") == 200) {
                getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                        .putString("displayRedPacket", json.getString("displayRedPacket")).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
