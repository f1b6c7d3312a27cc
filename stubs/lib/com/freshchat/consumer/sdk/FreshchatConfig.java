// Stand-in for com.freshchat.consumer.sdk.FreshchatConfig of the Freshchat SDK (support chat),
// which no registry here serves: the app id, key and domain given to Freshchat.init.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {

    private final String appId;
    private final String appKey;
    private String domain;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public FreshchatConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " appKey=" + appKey + " domain=" + domain;
    }
}
