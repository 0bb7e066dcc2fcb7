// Stand-in for the AppLovin SDK (no registry serves it here): the configuration the SDK reports.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
