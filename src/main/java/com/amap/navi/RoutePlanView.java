/*
 * Lets the user drag this LinearLayout's content vertically between scrollY 0 (fully up) and a
 * negative bottom border computed in onMeasure. onInterceptTouchEvent claims a vertical drag once
 * it passes the paging touch slop. onTouchEvent then follows the finger, clamped between the two
 * borders. On release, snapToDestination animates toward a border through the Scroller, which
 * computeScroll advances each frame. scroll2Opposite toggles between the two positions from code.
 */
package com.amap.navi;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.obtezo.carassist.R;

public class RoutePlanView extends LinearLayout{
	
    Context mContext;
    
    private Scroller mScroller;
    private int mTouchSlop;    
    
    /**
     * Direction of the latest move during a drag; snapToDestination uses it to pick a border.
     */
    final int SCROLL_STATE_NONE = 0;
    final int SCROLL_STATE_UP = 1;
    final int SCROLL_STATE_DOWN = 2;
    
    public RoutePlanView(Context context, AttributeSet attrs, int defStyle) {    
        super(context, attrs, defStyle);    
    }    
    
    public RoutePlanView(Context context) {    
        super(context);    
        mContext = context;
    }    
    
    public RoutePlanView(Context context, AttributeSet attrs) {    
        super(context, attrs);  
        mContext = context;
        mScroller = new Scroller(context);    
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration    
                .get(context));    
    }        
    
    /**
     * Scroll offsets grow negative toward the bottom: mTopBorder 0 is fully up, and mBottomBorder
     * is set by onMeasure.
     */
    int mCurY = 0;
    final int mTopBorder = 0;
    int mBottomBorder = 0;
    
    /**
     * The bottom border is the info child's height minus this view's height. For example, with
     * 1000 and 300 it is -700, and scrolling there shifts the content 700 px down. When a
     * re-measure gives the same border it returns early, so an unchanged layout does not reset
     * where the user dragged.
     */
    @Override    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);//采用默认的属性测量View
        View infoView = this.findViewById(R.id.routeplan_infos);
        if(infoView != null){
        	int newBorder= mTopBorder;
        	newBorder -= (getMeasuredHeight() - infoView.getMeasuredHeight());
        	if(newBorder==mBottomBorder){
        		return;
        	}
        	mBottomBorder= newBorder;
        	scrollTo(0, mBottomBorder);
        }
    } 
    
    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 if it is not found.
     */
    public int getStatusBarHeight() {    
        int result = 0;    
        int resourceId = getResources().getIdentifier("status_bar_height",    
                "dimen", "android");    
        if (resourceId > 0) {    
            result = getResources().getDimensionPixelSize(resourceId);    
        }    
        return result;    
    }    
    
    float mYMove = 0;
    float mYLastMove = 0;
    float mYDown = 0;
    int mScrollState = SCROLL_STATE_NONE;	
    /** 
     * 拦截触屏事件,主要是捕捉move 
     */    
    @Override    
    public boolean onInterceptTouchEvent(MotionEvent event) {    
        // When resting at the bottom, touches in the band above the shifted content (y below
        // |mBottomBorder|) skip the drag detection.
        if (getScrollY() == mBottomBorder && event.getY() < Math.abs(mBottomBorder)) {//触摸区域截至菜单ScrollView的上边缘,不在拖动上面检测手势  
            return super.onTouchEvent(event);    			
		}
      
        switch (event.getAction()) {     
        case MotionEvent.ACTION_DOWN:            
            mYDown = event.getRawY();
            mYLastMove = mYDown;
            return super.onInterceptTouchEvent(event);
        // Claims the gesture once total travel from the down point exceeds mTouchSlop. For
        // example, with a slop of 16, a 20 px move returns true, and the rest of the gesture comes
        // to onTouchEvent.
        case MotionEvent.ACTION_MOVE:  
        	float y = event.getRawY();
        	mYMove = y;
        	// 移动超过滑动阈值时拦截事件
        	if(Math.abs(mYMove - mYDown) > mTouchSlop){
        		return true;
        	}    	
        	
            // Updated only while below the slop, so the first dy in onTouchEvent covers the travel
            // since the last move that was not intercepted.
            mYLastMove = y;	
            return super.onInterceptTouchEvent(event);  
        case MotionEvent.ACTION_UP:     
        case MotionEvent.ACTION_CANCEL:
        	mScrollState = SCROLL_STATE_NONE;
            return super.onInterceptTouchEvent(event);  
        }    
        return super.onInterceptTouchEvent(event);    
    }    
     
    @Override    
    public boolean onTouchEvent(MotionEvent event) {  
    	if (getScrollY() == mBottomBorder && event.getY() < Math.abs(mBottomBorder)) {//触摸区域截至菜单ScrollView的上边缘,不在拖动上面检测手势  
    		return super.onTouchEvent(event);      			
		}
        switch (event.getAction()) {	
        case MotionEvent.ACTION_DOWN:              
        	mCurY = (int) event.getX();
        	break;
        case MotionEvent.ACTION_MOVE:
        {
        	int y = (int) event.getRawY();
            mYMove = y;
            // dy is positive when the finger moves up (raw y shrinks), which raises scrollY toward
            // 0.
            int dy = (int) (mYLastMove - mYMove);
            float diff = Math.abs(mYMove)-Math.abs(mYLastMove);
            // A larger raw y than last time means the finger moved down, which sets the DOWN
            // state.
            if(diff > 0){
            	mScrollState = SCROLL_STATE_DOWN;
            }
            else{
            	mScrollState = SCROLL_STATE_UP;	
            }
            
            // Clamps to the borders. For example, with a border of -700, scrollY -650 and dy -80,
            // the sum -730 is below the border, so the view stops at -700 and mYLastMove is left
            // unchanged.
            if(getScrollY() + dy < mBottomBorder){
            	scrollTo(0, mBottomBorder);
            	break;
            }
            if(getScrollY() + dy > mTopBorder){
            	scrollTo(0, mTopBorder);
            	break;
            }
		    scrollBy(0, dy);
		    mYLastMove = mYMove;  
        }
        	break;
        case MotionEvent.ACTION_UP:    
        case MotionEvent.ACTION_CANCEL:
        	snapToDestination();
        	mScrollState = SCROLL_STATE_NONE;
            break;    
        }    

        // Always returns true so this view keeps receiving the rest of the gesture.
        return true;
    }   
    
    /**
     * DOWN targets the bottom border and UP targets 0. With no recorded move, destY stays 0, so
     * the scroller starts a zero-length scroll and the view stays put.
     */
    void snapToDestination(){
    	int scrollY = getScrollY();
    	int destY = 0;
    	if(mScrollState == SCROLL_STATE_DOWN){
    		destY = mBottomBorder - scrollY;
    	}	
    	else if(mScrollState == SCROLL_STATE_UP){
    		destY = 0 - scrollY;    		
    	}

    	this.mScroller.startScroll(0, getScrollY(), 0, destY);
    	this.invalidate();
    }
    
    /**
     * Measures the delta from the scroller's final position rather than the current scroll, so
     * back-to-back calls add up.
     */
    public void smoothScrollTo(int destX, int destY) {    
            // 缓慢滚动到指定位置     
        smoothScrollBy(destX - mScroller.getFinalX(), destY - mScroller.getFinalY());    
    }       
    
    public void smoothScrollBy(int dx, int dy) {    
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy,200);    
        invalidate();    
    }     
    
    /**
     * Each frame applies the scroller's current offset and requests another draw until
     * computeScrollOffset reports the animation finished.
     */
    @Override
    public void computeScroll() {        
        // 先判断mScroller滚动是否完成          
    	if (mScroller.computeScrollOffset()) {     
            // 这里调用View的scrollTo()完成实际的滚动     
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());            
            // 必须调用该方法，否则不一定能看到滚动效果    
            postInvalidate();                
    	}          
    }     
    
    /**
     * At the bottom border it goes to 0; from any other position, including partway through a
     * drag, it goes to the bottom border.
     */
    public void scroll2Opposite(){//滑动到相反的状态
    	int scrollY = getScrollY();    	
    	int destY = 0;
    	if(scrollY == mBottomBorder){
    		destY = 0-scrollY;
    	}
    	else{
    		destY = mBottomBorder - scrollY;
    	}
    	
    	this.mScroller.startScroll(0, getScrollY(), 0, destY);
    	this.invalidate();
    }
    
}
