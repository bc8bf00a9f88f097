/*
 * Declares an activity with no code of its own; all its behavior comes from WXCallbackActivity.
 */
package com.elvarex.bly.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity
{
}
