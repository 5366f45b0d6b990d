/*
 * Stand-in for the second ad network's ad type (no ad network is reached here).
 */
package com.facebook.ads;

public interface Ad {
}
