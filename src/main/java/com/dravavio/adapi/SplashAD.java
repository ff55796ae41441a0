package com.dravavio.adapi;

import java.util.List;

/**
 * Launch ad slots, in the order they are tried.
 */
public class SplashAD {

    private List<ADConfig> configs;

    public List<ADConfig> getConfigs() {
        return configs;
    }
}
