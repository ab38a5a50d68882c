package com.example.uhou.widget.datepicker.wheelview;

/**
 * 滚轮日历适配器
 *
 */
public interface WheelAdapter {
	
	/** 
	 * 获得展示的文本 
	 *  @param index
	 * @return
	 */ 
	
    public String getItem(int index);  
    
    /**
     * 获得滚轮中对象的个数
     * @return
     */
    public int getItemsCount();

   	/**
	 * 获得滚轮中最大的对象的字符串的长度
	 * @return
	 */

	public int getMaximumLength();

}
