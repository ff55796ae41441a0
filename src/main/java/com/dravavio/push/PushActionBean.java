package com.dravavio.push;

import java.io.Serializable;

/**
 * A push delivered to IPushManger.OnPushListener.
 */
public class PushActionBean implements Serializable {
}
