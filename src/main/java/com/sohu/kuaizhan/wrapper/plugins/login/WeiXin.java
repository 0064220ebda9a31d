/*
 * Links the app to WeChat login and payment through its SDK, held as a single instance made from
 * an app id. login stores the redirect and sends an auth request. The response reaches onResp
 * through handleIntent and is kept in a static field that getWXAuthResp reads and then clears.
 * onWXAuthResult trades the auth code for a token, saves the token as a cookie, and loads the
 * redirect stored earlier in the web view. logout clears cookies and loads a page.
 */
package com.sohu.kuaizhan.wrapper.plugins.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;
import com.sohu.kuaizhan.wrapper.bean.WeiXinPayBean;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ClubService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.CordovaWebView;

import retrofit2.Call;

public class WeiXin implements IWXAPIEventHandler{
    /**
     * Static fields, so they are overwritten each time an instance is built or login is called.
     */
    public static String mAppId;

    IWXAPI mWXApi;//第三方程序到微信终端的连接实例
    public static String mRedirect;
    Context mContext;

    private static WeiXin instance = null;
    private WeiXin(String WX_APP_ID, Context context){
        mAppId = WX_APP_ID;
        mContext = context;
        mWXApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        //将应用的appId注册到微信
        mWXApi.registerApp(WX_APP_ID);
    }

    /**
     * Double-checked lazy creation; only the id and context of the first call are used, and later
     * calls with other values get the same instance back.
     */
    public static WeiXin getInstance(String WX_APP_ID, Context context){
        if (instance == null){
            synchronized (WeiXin.class){
                if (instance == null){
                    instance = new WeiXin(WX_APP_ID, context);
                }
            }
        }
        return instance;
    }

    /**
     * Copies the server-signed fields from the bean into a PayReq with a fixed package value and
     * hands it to the SDK; this method does not handle the payment result.
     */
    public void payWithWeiXin(WeiXinPayBean weiXinPayBean){
        PayReq req = new PayReq();
        req.appId = weiXinPayBean.getAppId();
        req.partnerId = weiXinPayBean.getPartnerId();
        req.prepayId = weiXinPayBean.getPrepayId();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = weiXinPayBean.getNonceStr();
        req.timeStamp = weiXinPayBean.getTimeStamp();
        req.sign = weiXinPayBean.getSign();
        mWXApi.sendReq(req);
    }

    private static SendAuth.Resp mWXResp = null;

    /**
     * Returns the last auth response once; a second call returns null until onResp stores a new
     * one.
     */
    public static SendAuth.Resp getWXAuthResp(){
        //处理完毕后，删除
        SendAuth.Resp resp = mWXResp;
        mWXResp = null;
        return resp;
    }

    /**
     * Rebuilds the response from the bundle. Only ERR_OK sends a request, the login call that
     * trades the code for a token; on other codes nothing happens.
     */
    public static void onWXAuthResult(final CordovaWebView webView, Bundle bundle){
        SendAuth.Resp wxResp = new SendAuth.Resp();
        wxResp.fromBundle(bundle);
        // Captured now so the async callback uses the redirect that was current when the result
        // arrived, even if login changes mRedirect later.
        final String redirectUrl = mRedirect;
        switch (wxResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                String code = wxResp.code;
                ClubService clubService = ClubApi.getHttpClient().getService(ClubService.class);
                String siteId = KZApplication.getInstance().getSiteId();
                Call<String> loginCall = clubService.loginFromWX(siteId,code);
                loginCall.enqueue(new ResultCallback<String>(){
                    @Override
                    public void onSuccess(String token) {
                        // Does nothing if the token or the redirect is empty, so the page is not
                        // reloaded.
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(redirectUrl)){
                            setTokenToWebView(webView,redirectUrl, token);
                            webView.loadUrl(redirectUrl);
                        }
                    }
                });
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                //发送失败
                break;
            default:
                //发送返回
                break;
        }
    }

    /**
     * Builds an access_token cookie for the redirect's host and all its subdomains, with an
     * HTTP-style GMT expiry date.
     */
    private static void setTokenToWebView(CordovaWebView webView, String targetUrl, String oauth){
        long currentTimeMills = System.currentTimeMillis() / 1000;
        // 15552000 seconds is 180 days; for example, a current time of 1000 s gives an expiry of
        // 15553000 s, which is multiplied by 1000 because Date takes milliseconds.
        long expire = currentTimeMills + 15552000;
        Date date = new Date(expire * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String host = Uri.parse(targetUrl).getHost();
        String cookie = String.format("access_token=%s; Domain=.%s; Path=/; Expires=%s",
                oauth,
                host,
                sdf.format(date));

        // The cookie is set against the home page URL, while its Domain attribute comes from the
        // redirect's host.
        webView.getCookieManager().setCookie(KZApplication.getInstance().getHomePage(false), cookie);
    }

    public static void logout(@NonNull CordovaWebView webView,String redirect){
        webView.getCookieManager().clearCookies();
        KZWebActivity.isLogin = false;
        redirect = redirect.startsWith("http://") || redirect.startsWith("https://") ?
                //有些redirect的值不带协议，所以要根据情况添加
                redirect : "http://" + redirect;
        webView.loadUrl(redirect);
    }
    //发起请求
    public void login(String redirect){
        // Stored statically because the auth result is handled later in onWXAuthResult, which
        // reads this value.
        mRedirect = redirect;
        //从这里可以看见请求的关键在于发起SendAuth.Req消息，传入两个参数，
        //第一个是对参数scope的描述：应用授权作用域，可以设置为如下：snsapi_userinfo拉取用户信息
        //第二个是对参数state的描述：用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf攻击
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "android_kuaizhan_wrapper";
        //第三方向微信终端发送一个SendAuth.Req消息结构
        mWXApi.sendReq(req);
    }
    //处理回调
    public void handleIntent(Intent intent){
        // Passes an intent the SDK delivered to the SDK for parsing, which then calls onReq or
        // onResp on this handler.
        mWXApi.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth responses are kept; payment and other responses are ignored here.
        if (baseResp instanceof SendAuth.Resp){
            mWXResp = (SendAuth.Resp)baseResp;
        }
    }
}
