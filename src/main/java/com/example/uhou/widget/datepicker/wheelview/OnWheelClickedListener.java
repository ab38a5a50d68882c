package com.example.uhou.widget.datepicker.wheelview;

/**
 * 滚轮单击事件接口
 */
public interface OnWheelClickedListener {
			    /** 
			     * 滚轮单击时
			     * @param wheel
			     * @param itemIndex
			     */ 
	    	
           		
	    	void onItemClicked(WheelView wheel, int itemIndex);
}
