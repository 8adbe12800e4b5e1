/*
 * Composite tile of an icon and a label. A click is reported to the shared ViewModel as a
 * ViewEvent that carries the tile's own view id, but only after setItemText has marked the tile
 * enabled.
 */
package cn.obtezo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.carassist.R;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class ControlItem extends FrameLayout{
	private ImageView mBtnView = null;
	private TextView mTextView = null;
	
	/**
	 * Starts false, so clicks are ignored until setItemText is passed 1.
	 */
	boolean enable = false;
	
	public ControlItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_control_item, this, true);
		mBtnView = (ImageView) findViewById(R.id.control_item_icon);
		mTextView = (TextView) findViewById(R.id.control_item_text);
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(enable){
					ViewModel.getIns().onViewEvent(new ViewEvent(getId(), 1));
				}
			}
		});

	}
	
	/**
	 * Sets the icon as the image view's background, not as its source.
	 */
	public void setBtnDrawableResource(int id){
		mBtnView.setBackgroundResource(id);
	}
	
	/**
	 * Only 1 enables the tile. Any other value disables it, greys the label and makes clicks do
	 * nothing.
	 */
	public void setItemText(String text, int enable){
		this.enable = enable == 1;
		if(this.enable){
		 final ColorStateList textColor_controlitem = getResources().getColorStateList(R.color.text_color_control_item);
		 mTextView.setTextColor(textColor_controlitem);
		} else
		mTextView.setTextColor(getResources().getColor(R.color.grey_text));
		mTextView.setText(text);		
	}
	
	/**
	 * Changes the label only; the enabled flag and text colour stay as last set.
	 */
	public void setText(String text){
		mTextView.setText(text);
	}
	
}
