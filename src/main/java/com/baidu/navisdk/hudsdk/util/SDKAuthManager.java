/*
 * Wraps LBSAuthManager as a lazily built singleton that authenticates the lbs_navi_hudsdk service
 * and keeps a failure flag. authenticate stores the app's listener and starts a check; its
 * immediate return code sets the flag, and the later onAuthResult callback sets it again and
 * forwards the result to the app. isAuthFailed reads that flag, which stays false until some
 * result says otherwise.
 */
package com.baidu.navisdk.hudsdk.util;

import android.content.Context;

import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManager;
import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManagerListener;
import com.baidu.navisdk.hudsdk.HUDModuleManager;

import java.util.Hashtable;

/**
 * SDK鉴权管理
 */
public class SDKAuthManager {
	private static final String TAG = SDKAuthManager.class.getSimpleName();

    private static final int AUTH_STATUS_SUCC = 0;  // 通过校验

    // hudsdk的api service
    private static final String LBS_SERVICE_HUD_SDK = "lbs_navi_hudsdk";

    private static SDKAuthManager sInstance;

	private LBSAuthManager mAuthManager;

    private boolean mIsAuthFailed = false;

	private SDKAuthManager(Context context) {
		mAuthManager = LBSAuthManager.getInstance(context);
	}

	/**
	 * Double-checked lock; the first call builds the instance from the Context that
	 * HUDModuleManager returns at that moment.
	 */
	public static SDKAuthManager getInstance() {
		if (sInstance == null) {
			synchronized (SDKAuthManager.class) {
				if (sInstance == null) {
					Context context = HUDModuleManager.getContext();
					sInstance = new SDKAuthManager(context);
				}
			}
		}
		return sInstance;
	}

	private LBSAuthManagerListener mAppAuthListener;

    /**
     * 认证, 结果回调通知 LBSAuthManagerListener.onAuthResult()
     * @param listener 认证结果监听
     */
    public void authenticate(LBSAuthManagerListener listener) {
        // Replaces any earlier listener, so only the latest one receives the forwarded result.
        this.mAppAuthListener = listener;
        authenticate();
    }

    private void authenticate() {
        Hashtable<String, String> ht = new Hashtable<>();
        // Passes an empty parameter table and the internal listener, so every result goes through
        // it before the app sees it.
        int code = mAuthManager.authenticate(false, LBS_SERVICE_HUD_SDK, ht, mAuthManagerListener);
        LogUtil.e(TAG, "authenticate: code " + code);

        switch (code) {
            // 0 has no break and shares 601's handling: both clear the flag, 602 leaves it
            // unchanged, and any other code marks failure.
            case 0:
                // 校验成功
            case 601:
                mIsAuthFailed = false;
                break;
            case 602:
                // 保持原有状态
                break;
            default:
                mIsAuthFailed = true;
                break;
        }
    }

    private LBSAuthManagerListener mAuthManagerListener = new LBSAuthManagerListener() {

        @Override
        public void onAuthResult(int id, String arg1) {
            String authMsg = getAuthStatusDesc(id);
            LogUtil.e(TAG, "onAuthResult: status: " + id + "/" + authMsg + ", msg: " + arg1);
            // Any status but 0 counts as failure, overriding what the synchronous code set.
            mIsAuthFailed = (id != AUTH_STATUS_SUCC);   // 成功
            if (mAppAuthListener != null) {
                mAppAuthListener.onAuthResult(id, arg1);
            }
        }

    };

    /**
     * 鉴权是否失败
     * @return true 鉴权失败
     */
    public boolean isAuthFailed() {
        return mIsAuthFailed;
    }
    /**
     * status 解析出对应的含义
     * @param id  status
     * @return  解释
     */
    private String getAuthStatusDesc(int id) {
        // Maps a status to a description used only in the log; 0 and the listed codes get fixed
        // text.
        String desc = "";

        switch (id) {
            case 0:
                desc = "通过校验";
                break;
            case 101:
                desc = "该服务已经被开发者禁用";
                break;
            case 102:
                desc = "mcode签名值不正确";
                break;
            case 2:
                desc = "参数错误";
                break;
            case 5:
                desc = "ak不存在";
                break;
            case 210:
            case 233:
                desc = "无请求权限";
                break;

            case 231:
                desc = "用户uid，ak不存在";
                break;
            case 232:
                desc = "用户、ak被封禁";
                break;

            default:
                // Ranges are inclusive: for example 204 gives no permission, 330 no quota, and 250
                // falls to unknown.
                if (id >= 202 && id <= 205) {
                    desc = "无请求权限";
                } else if (id >= 301 && id <= 355) {
                    desc = "配额不存在";
                } else {
                    desc = "未知状态码";
                }
                break;
        }

        return desc;
    }

}
