// Stand-in for com.freshchat.consumer.sdk.FreshchatMessage of the Freshchat SDK (support chat),
// which no registry here serves: a message for a channel tag, sent with Freshchat.sendMessage.
package com.freshchat.consumer.sdk;

public class FreshchatMessage {

    private String tag;
    private String message;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "tag=" + tag + " message=" + message;
    }
}
