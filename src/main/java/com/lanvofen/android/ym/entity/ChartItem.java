/*
 * Abstract base for chart list entries: each subclass reports one of the three TYPE_ constants
 * from getItemType and builds its View from the ChartData given to the constructor.
 */
package com.lanvofen.android.ym.entity;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * 图表基础类
 */
public abstract class ChartItem {
	
	public static final int TYPE_BARCHART = 0;
	public static final int TYPE_LINECHART = 1;
	public static final int TYPE_PIECHART = 2;

	protected ChartData<?> mChartData;
    
	public ChartItem(ChartData<?> cd)
	{
		this.mChartData = cd;
	}
	
	public abstract int getItemType();
	
	public abstract View getView(int position, View convertView, Context c);
}
