package com.facebook.share.model;

/**
 * Stand-in for the Facebook share content base type.
 */
public abstract class ShareContent {
}
