package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's media object base type.
 */
public abstract class BaseMediaObject {
}
