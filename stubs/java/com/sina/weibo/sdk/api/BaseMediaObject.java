// Stand-in (stubs/java) for the Weibo Android SDK, which no registry serves; not the real library.
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's media object base type.
 */
public abstract class BaseMediaObject {
}
