/*
 * Exposes the client API as a singleton facade: every method except setShowLog forwards its
 * arguments unchanged to the BNSocketClient singleton, and setShowLog toggles a static logging
 * flag. The facade holds no state of its own, so all connection state lives in BNSocketClient and
 * every BNRemoteVistor call acts on that same client. Deprecated overloads of init and open sit
 * beside their newer forms.
 */
package com.baidu.navisdk.hudsdk.client;

import android.content.Context;

import com.baidu.navisdk.hudsdk.socket.BNSocketClient;
import com.baidu.navisdk.hudsdk.util.LogUtil;

public class BNRemoteVistor {
    /**
     * 单例实现
     */
    private static final class LayzerHolder {
        /**
         * The JVM initializes this holder class only when getInstance first reads mInstance, so
         * the single instance is created lazily and exactly once.
         */
        private static final BNRemoteVistor mInstance = new BNRemoteVistor();
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BNRemoteVistor() {
    }

    public static BNRemoteVistor getInstance() {
        return LayzerHolder.mInstance;
    }

    /**
     * 初始化
     */
    @Deprecated
    public void init(Context context, String appName, String secret, int appId, HUDSDkEventCallback.OnRGInfoEventCallback rgInfoCallback,
                     HUDSDkEventCallback.OnConnectCallback connectCallback) {
        BNSocketClient.getInstance().init(context, appName, secret, appId, rgInfoCallback, connectCallback);
    }

    public void init(Context context, String packageName, String apiKey, HUDSDkEventCallback.OnRGInfoEventCallback rgInfoCallback,
                     HUDSDkEventCallback.OnConnectCallback connectCallback) {
        // Forwards the same way as the deprecated overload, but with appId fixed at 0 and the
        // package name and key passed where appName and secret go.
        BNSocketClient.getInstance().init(context, packageName, apiKey, 0, rgInfoCallback, connectCallback);
    }

    /**
     * 反初始化
     */
    public void unInit() {
        BNSocketClient.getInstance().unInit();
    }

    /**
     * 开启服务
     *
     * @param ipAddress WebSocket Server地址
     */
    @Deprecated
    public void open(String ipAddress) {
        BNSocketClient.getInstance().open(ipAddress);
    }

    public void open() {
        BNSocketClient.getInstance().open();
    }

    /**
     * 设置服务地址
     *
     * @param ipAddress WebSocket Server地址
     */
    public void setServerIPAddr(String ipAddress) {
        BNSocketClient.getInstance().setServerIPAddr(ipAddress);
    }

    public boolean isConnect() {
        return BNSocketClient.getInstance().isConnect();
    }

    /**
     * 关闭服务
     *
     * @param code   关闭状态码
     * @param reason 关闭原因
     */
    public void close(int code, String reason) {
        BNSocketClient.getInstance().close(code, reason);
    }

    /**
     * 是否显示log
     */
    public void setShowLog(boolean enable) {
        // Writes a static flag, so the setting applies to every LogUtil user in the process, not
        // just this client.
        LogUtil.LOGGABLE = enable;
    }
}
