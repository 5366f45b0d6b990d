/*
 * Stand-in for the second ad network's interstitial listener (no ad network is reached here):
 * a(ad) loaded, a(ad, error) failed, e(ad) closed; this stand-in never reports b, c or d.
 */
package com.facebook.ads;

public interface l {

    void a(a ad);

    void a(a ad, c error);

    void b(a ad);

    void c(a ad);

    void d(a ad);

    void e(a ad);
}
