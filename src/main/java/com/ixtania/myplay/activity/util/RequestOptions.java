package com.ixtania.myplay.activity.util;

/**
 * The options the typed requests (OptionRequest) keep: Glide's request options under a type of
 * their own, so a request can tell its own options from plain ones.
 */
public class RequestOptions extends com.bumptech.glide.request.RequestOptions {
}
