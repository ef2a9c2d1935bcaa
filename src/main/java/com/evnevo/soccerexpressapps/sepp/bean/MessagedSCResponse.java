package com.evnevo.soccerexpressapps.sepp.bean;

/**
 * A token-checked reply that carries a message (getMessage() of the envelope).
 */
public class MessagedSCResponse extends SecrityCheckedResponse {
}
