// Stand-in for the old WeChat SDK's IWXAPI (billing, not rebuilt): the member the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean sendReq(PayReq req);
}
