// Stand-in for Audience Network's Ad: the type every ad object and listener callback shares.
package com.facebook.ads;

public interface Ad {
}
