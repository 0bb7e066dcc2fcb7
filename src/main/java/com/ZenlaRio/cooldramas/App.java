/*
 * Application subclass that sets up multidex in attachBaseContext, before onCreate runs, and then
 * in onCreate starts the Audience Network SDK, the AppLovin SDK with the "max" mediation provider,
 * and OneSignal, in that order.
 */
package com.ZenlaRio.cooldramas;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.onesignal.OneSignal;

public class App extends Application {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    /**
     * OneSignal is given the context first and the app id second.
     */
    private void initOneSignal(){
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

    }
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        // The completion callback is empty, so onCreate goes on to OneSignal without waiting for
        // AppLovin to finish.
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
            }
        } );
        initOneSignal();


    }
}
