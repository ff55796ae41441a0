package com.dravavio.push;

import android.content.Context;

/**
 * Set-up shared by several push channels. Created by reflection: needs a public no-arg
 * constructor.
 */
public interface IBehaviorRule {
    void init(Context context, String supportUrl);
}
