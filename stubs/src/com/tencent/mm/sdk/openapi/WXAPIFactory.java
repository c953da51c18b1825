// Stand-in for the WeChat Open SDK's WXAPIFactory and the IWXAPI it makes. WeChat Pay is billing
// and WeChat sign-in a sign-in service; neither is rebuilt. sendReq answers at once by starting the
// app's own <package>.wxapi.WXPayEntryActivity / WXEntryActivity with the answer in the extras,
// as WeChat would: a payment is answered unpaid (errCode -2), a sign-in with a fresh random code.
// handleIntent reads that answer back for the activity's IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

    /** Never set by the app: the stand-in takes no payment. Only a test may set it, by reflection. */
    private static boolean paid;

    private static final String EXTRA_TYPE = "_wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_resp_errstr";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_TYPE, req.getType());
                if (req instanceof PayReq) {
                    intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                    intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
                    intent.putExtra(EXTRA_ERR_STR, paid ? null : "微信支付替身不收款");
                } else if (req instanceof SendAuth.Req) {
                    intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.putExtra(EXTRA_ERR_CODE, 0);
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                    intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                } else {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                    case PayReq.TYPE:
                        resp = new PayResp();
                        break;
                    case SendAuth.TYPE:
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra(EXTRA_CODE);
                        auth.state = intent.getStringExtra(EXTRA_STATE);
                        resp = auth;
                        break;
                    default:
                        return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }
        };
    }
}
