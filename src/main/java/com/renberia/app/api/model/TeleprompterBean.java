/*
 * Public mutable pair of an integer score and a message.
 */
package com.renberia.app.api.model;

public class TeleprompterBean {
    public int score;
    public String msg;
}
