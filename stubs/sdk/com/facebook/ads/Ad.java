// Stand-in for Facebook Audience Network (no registry serves it here).
package com.facebook.ads;

public interface Ad {
}
