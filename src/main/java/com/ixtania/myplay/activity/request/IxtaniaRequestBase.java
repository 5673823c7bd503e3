package com.ixtania.myplay.activity.request;

import com.ixtania.myplay.activity.api.BaseRequest;

/**
 * Empty base: request classes extend it rather than BaseRequest directly.
 */
public abstract class IxtaniaRequestBase extends BaseRequest {
}
