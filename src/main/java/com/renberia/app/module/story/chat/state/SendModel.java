/*
 * Enumerates the three chat input modes 语音输入, 文本输入 and 提词器输入 as a Serializable enum.
 */
package com.renberia.app.module.story.chat.state;

import java.io.Serializable;

public enum SendModel implements Serializable {
    语音输入,
    文本输入,
    提词器输入,
}
