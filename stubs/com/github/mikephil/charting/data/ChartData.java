package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library's data holder, which is not served here. ChartItem keeps one as
 * it is given; nothing else of the library is called.
 *
 * @param <T> the data set type of a chart
 */
public abstract class ChartData<T> {
}
