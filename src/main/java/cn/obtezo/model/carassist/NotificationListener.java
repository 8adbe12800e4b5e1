/*
 * Forwards posted notifications to the device through ToDeviceCodec as a trimmed title and text,
 * tagged with a flag per source app. A notification passes only when the display setting is on,
 * its package is not blocked, and the package is listed in the semicolon-separated white list. The
 * static helpers disable this listener component, or disable and then re-enable it, through
 * PackageManager.
 */
package cn.obtezo.model.carassist;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import cn.obtezo.prototol.codec.ToDeviceCodec;

@SuppressLint("OverrideAbstract")
public class NotificationListener extends NotificationListenerService {
	@Override
	public void onNotificationPosted(StatusBarNotification sbn){
		super.onNotificationPosted(sbn);
		Log.i("nl", "onNotificationPosted on:"+AppModel.getInstance().getSettings().mDspAppNotification);
		if(AppModel.getInstance().getSettings().mDspAppNotification == false) 
			return;
		
	
		Notification notification = sbn.getNotification(); 
		String pkname = sbn.getPackageName();//包名
		if(isInBlackList(pkname)) {
			return;
		}

		// Both sides are wrapped in semicolons so that only whole entries match. For example,
		// "a.b;c.d" becomes ";a.b;c.d;", which contains ";c.d;" but not ";c;".
		if(!(";" + AppModel.getInstance().getNotificationWhiteList() + ";").contains(";" + pkname + ";")) {
			return;
		}
		
		int flag = getAppFlag(pkname);
			
		Bundle extras = notification.extras;
		CharSequence stitle = extras.getCharSequence(Notification.EXTRA_TITLE);//标题
		String title = stitle == null ? null : stitle.toString();
		CharSequence stext = extras.getCharSequence(Notification.EXTRA_TEXT);//内容
		CharSequence ssubText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
		
		// A null title is allowed and sent as null, and an empty one drops the notification. A
		// title of only spaces passes this check and trims to "".
		if(title != null) {
			if(title.isEmpty()) {
				return;
			}
			title = title.trim();
			
		}
        String text;
        // Text follows the same rules as the title: null is sent, empty drops the notification,
        // and spaces-only becomes "".
        if(stext != null) {
        	if(stext.toString().isEmpty()){
    			return;
    		}
        	text = stext.toString().trim();
        }else {
        	text = null;
        }
        
		Log.i("nl", "onNotificationPosted" +
				"\nname:"+pkname +
				"\ntitle:"+title +
				"\ntext:"+stext +
				"\nsubText:"+ssubText
				);
		
		// Title or text may be null here.
		ToDeviceCodec.sendNotification(flag, title, text);
	}
	
	/**
	 * The app's own package and the system UI are rejected before the white list is checked.
	 */
	private boolean isInBlackList(String pkgName) {
		if(pkgName.equals("cn.obtezo.carassist")) {
			return true;
		}
		
		if(pkgName.equals("com.android.systemui")){
			return true;
		}
		return false;
	}
	
	/**
	 * Three packages get flags 1, 2 and 3; any other listed package gets 16.
	 */
	private int getAppFlag(String pkgName) {
		int flag;
        switch (pkgName) {
        case "com.android.mms":
        	flag = 1;
            break;
        case "com.tencent.mm":
        	flag = 2;
            break;
        case "com.tencent.mobileqq":
        	flag = 3;
            break;
        default:
        	flag = 16;
        	break;
        }
        return flag;
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		super.onNotificationRemoved(sbn);
		Log.i("nl", "onNotificationRemoved");
	}
	
	/**
	 * Disables and then re-enables the component, with DONT_KILL_APP so the process is not killed
	 * between the two calls.
	 */
	public static void toggleNotificationListenerService(Context context) {
		Log.e("nl", "toggleNLS");
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(context, NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        
    }
	
	/**
	 * The component stays disabled until toggleNotificationListenerService enables it again.
	 */
	public static void disableNotificationListenerService(Context context) {
		Log.e("nl", "disableNotificationListenerService");
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, NotificationListener.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
