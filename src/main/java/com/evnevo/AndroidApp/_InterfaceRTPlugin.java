package com.evnevo.AndroidApp;

/**
 * Marks a plug-in (Facebook, passport...) that the resource taker holds.
 */
public interface _InterfaceRTPlugin {
}
