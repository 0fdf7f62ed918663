package com.syridex.net;

/**
 * com.syridex.api.ApiUrls under its second name.
 */
public class ApiUrls extends com.syridex.api.ApiUrls {
}
