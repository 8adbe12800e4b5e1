/*
 * Service that, when created, adds a draggable overlay inflated from the simulation_navi layout to
 * the window manager and removes it when destroyed. Dragging the button inside the layout moves
 * the whole overlay by changing the shared layout params on each move event and passing them back
 * to the window manager.
 */
package cn.obtezo.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.obtezo.carassist.R;

public class FloatViewService  extends Service {  
    private static final String TAG = "FloatViewService";  
    private WindowManager mWindowManager;  
    /**
     * Kept as a field because the touch listener changes x and y and passes the params back to
     * updateViewLayout.
     */
    private WindowManager.LayoutParams wmParams;
    private Button mFloatView;
    private LinearLayout mFloatLayout;
  
    @Override  
    public IBinder onBind(Intent intent) {  
        // The service cannot be bound, so the overlay lasts as long as the service is running.
        return null;  
    }  
  
    @Override  
    public void onCreate() {  
        super.onCreate();  
        Log.i(TAG, "onCreate");  
        createFloatView();  
    }  
  
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        if(intent!=null){  
            intent.getExtras();  
        }  
  
        return super.onStartCommand(intent, flags, startId);  
    }  
  
  
    @SuppressLint("InflateParams")
    private void createFloatView() {  
        wmParams = new WindowManager.LayoutParams();  
        mWindowManager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);  
       
        //设置window type  
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;   
        //设置图片格式，效果为背景透明  
        wmParams.format = PixelFormat.RGBA_8888;   
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）  
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      
        //调整悬浮窗口至左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;   
        //以屏幕左上角为原点，设置x、y初始值
        wmParams.x = 0;  
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the overlay
        // starts at the left edge, 500 px down.
        wmParams.y = 500;  
  
        //设置悬浮窗口长宽数据    
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
  
        LayoutInflater inflater = LayoutInflater.from(getApplication());  
        //获取浮动窗口视图所在布局  
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.simulation_navi, null);
        //添加mFloatLayout  
        mWindowManager.addView(mFloatLayout, wmParams);  
        //浮动窗口按钮  
        mFloatView = (Button)mFloatLayout.findViewById(com.amap.api.navi.R.dimen.status_bar_battery_percent_text_size);
          
        // Measures with unspecified specs so the button reports its natural size, which is used to
        // centre it under the finger while dragging.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec  
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
          
        //设置监听浮动窗口的触摸移动         
        mFloatView.setOnTouchListener(new View.OnTouchListener() {  
            // Becomes true once the finger moves; ACTION_UP returns it, so a drag consumes the up
            // event and a plain tap is left to the view's own click handling.
            boolean isClick ;
            @SuppressLint("ClickableViewAccessibility")
			@Override  
            public boolean onTouch(View v, MotionEvent event) {              
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN: 
                    isClick =false;
                    break;
                case MotionEvent.ACTION_UP: 
                    return isClick;
                // Example: a finger at raw (300, 800) on a 100 by 60 button gives x = 300 - 50 =
                // 250 and y = 800 - 30 - 75 = 695.
                case MotionEvent.ACTION_MOVE: {
                    isClick =true;
                    //getRawX是触摸位置相对于屏幕的坐标  
                    wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth()/2;  

                    //再减去75的偏移  
                    wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight()/2 - 75;
                    Log.i("ClickableViewAccessibility", "ClickableViewAccessibility=="+mFloatView.getMeasuredHeight()/2);
                    //刷新            
                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);  
                    return true;
                }
                default:  
                    break;  
                }  
                return false;
            }  
        });  
  
        mFloatView.setOnClickListener(new View.OnClickListener() {  
        	@Override
            public void onClick(View v) {  
            }  
        });  
  
    }  
  
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        // Removes the overlay only if it was inflated, so the window manager is never asked to
        // remove a view that was never added.
        if(mFloatLayout != null)  
        {  
            //移除悬浮窗口  
            mWindowManager.removeView(mFloatLayout);  
        }  
  
    }  
  
}
