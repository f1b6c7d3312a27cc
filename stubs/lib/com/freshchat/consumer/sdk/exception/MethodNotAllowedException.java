// Stand-in for com.freshchat.consumer.sdk.exception.MethodNotAllowedException of the Freshchat
// SDK, which no registry here serves: the checked exception the SDK's user calls declare.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
