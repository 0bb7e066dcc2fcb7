package com.ZenlaRio.cooldramas.jawoucstreamengine;

// What the player screen hears of the WebView's page
public interface WebListener {
    void onStart();

    void onLoaded();

    void onProgress(int progress);

    void onPageTitle(String title);

    void onNetworkError();
}
