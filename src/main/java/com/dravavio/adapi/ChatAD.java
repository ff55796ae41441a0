package com.dravavio.adapi;

import java.util.List;

/**
 * Ad slots shown in the chat's information stream.
 */
public class ChatAD {

    private InfoStream infoStream;

    public InfoStream getInfoStream() {
        return infoStream;
    }

    public static class InfoStream {

        private List<ADConfig> configs;

        public List<ADConfig> getConfigs() {
            return configs;
        }
    }
}
