/*
 * Stand-in for the Umeng push SDK's UMessage: a push message with its id and custom payload.
 */
package com.umeng.message.entity;

public class UMessage {

    public String msg_id;
    public String custom;
}
