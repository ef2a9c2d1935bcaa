package com.evnevo.AndroidApp.gcm;

/**
 * Marks the push registration helper.
 */
public interface _InterfaceGCMRegister {
}
