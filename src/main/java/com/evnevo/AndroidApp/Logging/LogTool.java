package com.evnevo.AndroidApp.Logging;

/**
 * A log helper; the resource taker only declares a field of this type.
 */
public class LogTool {
}
