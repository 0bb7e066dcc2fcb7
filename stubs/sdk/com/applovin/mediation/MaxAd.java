// Stand-in for the AppLovin MAX SDK (no registry serves it here): a loaded ad (never made, ads never fill).
package com.applovin.mediation;

public interface MaxAd {
}
