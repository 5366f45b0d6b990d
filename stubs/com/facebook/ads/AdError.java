/*
 * Stand-in for the second ad network's load error (no ad network is reached here).
 */
package com.facebook.ads;

public class AdError {
}
