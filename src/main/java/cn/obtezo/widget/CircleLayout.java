/*
 * Lays out its children around a circle centred in the padded area, with one child per equal
 * angular step, and simply centres a single child. The constructor reads the radius (a dimension,
 * default 20) and a starting angle offset in degrees from XML attributes. onLayout then places
 * each child at its point on the circle, using the size that onMeasure gave it.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.obtezo.carassist.R;

public class CircleLayout extends ViewGroup {

	private float mDegreeDelta;
	private float radius;
	private int offset = 0;
	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		TypedArray xmla = context.obtainStyledAttributes(attrs, R.styleable.CircleLayout);
		// getDimension converts units such as dp into pixels, so the radius used in onLayout is in
		// pixels.
		radius = xmla.getDimension(R.styleable.CircleLayout_radius,20);
		offset = xmla.getInteger(R.styleable.CircleLayout_offset,0);
		System.out.println("radius:" + radius);
		xmla.recycle();
	}
	public CircleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	 
	public CircleLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
        if(count < 1){
        	return;
        }
		// The step counts every child, including GONE ones, so a GONE child leaves an empty slot
		// on the circle.
		mDegreeDelta = 360f / count;
		
        final int parentLeft = this.getPaddingLeft();
        final int parentRight = r - l - this.getPaddingRight();
        final int parentTop = this.getPaddingTop();
        final int parentBottom = b - t - this.getPaddingBottom();
        
        System.out.println(Math.cos(0));
        for (int i = 0; i < count; i++) {
			final View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				// With exactly one child there is no circle, and the child is centred in the
				// padded area.
				if(count == 1){
					int left = (parentRight - parentLeft - width)/2  + parentLeft;
					int top  = (parentBottom - parentTop - height)/2 + parentTop;
					child.layout(left, top, left+width, top+height);
				} else{
					// The child is centred on a point that lies radius away from the centre. Angle
					// 0 is straight above, and because sin is subtracted from x, larger angles
					// move left. With four children and offset 0, the children sit at 0° top, 90°
					// left, 180° bottom and 270° right.
					int x = (int) (((parentRight - parentLeft - width)/2  + parentLeft) - radius * (Math.sin((offset + i*mDegreeDelta) * Math.PI /180)));
					int y = (int) (((parentBottom - parentTop - height)/2 + parentTop) - radius * (Math.cos((offset + i*mDegreeDelta) * Math.PI /180)));
					child.layout(x, y, x + width, y + height);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as they are whatever the mode, so wrap_content fills the available
		// space. Children are measured against the same specs.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(widthMeasureSpec,heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

}
