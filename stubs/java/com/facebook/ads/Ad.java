// Stand-in for Facebook Audience Network: what every ad object is (the type the listeners receive).
package com.facebook.ads;

public interface Ad {
}
