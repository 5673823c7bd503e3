/*
 * Resizes and vertically shifts a target view held in a RelativeLayout by editing the one
 * LayoutParams object read from it at construction: resizeBy grows the view from its starting size
 * within a maximum, while setSize and applySize set an exact size.
 */
package com.ixtania.myplay.activity.util;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class ResizeTransformer extends BaseTransformer {
	private final RelativeLayout.LayoutParams layoutParams;
	int maxWidth;
	int baseWidth;
	int maxHeight;
	int baseHeight;

	public ResizeTransformer(View target, View other,int maxWidth,int maxHeight) {
		super(target, other);
		// The target's params must be RelativeLayout params; the width and height read here become
		// the minimum size for resizeBy.
		layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
		baseWidth = layoutParams.width;
		baseHeight = layoutParams.height;
		this.maxWidth=maxWidth;
		this.maxHeight=maxHeight;

	}

	public RelativeLayout.LayoutParams getLayoutParams() {
		return layoutParams;
	}
	public  void setVerticalOffset(float offset){
		getTargetView().setTranslationY(offset);
	}
	/**
	 * Offsets are added to the starting size, not the current one. Clamping checks width only and
	 * then sets both sides: with base 100x60 and max 300x180, offsets (250, 150) give a width of
	 * 350 and end at 300x180, while offsets (-20, 40) end at 100x60.
	 */
	public  void resizeBy(int offsetWidth,int offsetHeight){
		layoutParams.width = baseWidth+offsetWidth;
		layoutParams.height=baseHeight+offsetHeight;
		
		if(layoutParams.width>=maxWidth){
			layoutParams.width = maxWidth;
			layoutParams.height=maxHeight;
			
		}else if(layoutParams.width<=baseWidth){
			layoutParams.width = baseWidth;
			layoutParams.height=baseHeight;
		}
		Log.i("onMoved", "onMoved:" +layoutParams.height +" Width1:"+layoutParams.width);
    	Log.i("ResizeTransformer","ResizeTransformer::" +layoutParams.width+" :: "+layoutParams.height);
		// Setting the params object again makes the view lay out with the new size.
		getTargetView().setLayoutParams(layoutParams);
	}
	public  float getVerticalOffset(){
		return getTargetView().getTranslationY();
	}
	public void setSize(int width,int height){
		layoutParams.width = width;
		layoutParams.height=height;
		Log.i("onMoved", "onMoved:" +layoutParams.height +" Width1:"+layoutParams.width);
    	Log.i("ResizeTransformer","ResizeTransformer::" +layoutParams.width+" :: "+layoutParams.height);
		getTargetView().setLayoutParams(layoutParams);
	}
	public void applySize(int width, int height) {
		
		layoutParams.width = width;
		layoutParams.height=height;
		Log.i("onMoved", "onMoved:" +layoutParams.height +" Width1:"+layoutParams.width);
    	Log.i("ResizeTransformer","ResizeTransformer::" +layoutParams.width+" :: "+layoutParams.height);
		getTargetView().setLayoutParams(layoutParams);
	}
}
