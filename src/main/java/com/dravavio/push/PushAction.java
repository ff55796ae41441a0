/*
 * String constants naming push actions: opening a work and syncing the token.
 */
package com.dravavio.push;

public interface PushAction {

    String OPEN_WORDS = "打开作品";//打开

    String TOKEN = "token";//token同步
}
