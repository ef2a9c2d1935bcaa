// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook.share.model;

/**
 * Stand-in for the Facebook share content base type.
 */
public abstract class ShareContent {
}
