package com.lanvofen.commcenter.protocol;

/**
 * Base of the messages decoded from a server push.
 */
public class ReciveMsg {
}
