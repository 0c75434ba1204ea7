/*
 * Plain holder for one month's exercise totals, filled through its setters and by writing into the
 * array that getDays returns; index records which month the data belongs to.
 */
package com.zenlalio.android.common.ui.flippage;

/*
 * 一个月的运动统计: 每天的卡路里 (days[1..31]) 和月合计
 */
public class StatistItem
{
    private float[] days;

    private float calori;

    private int times;

    private long time;

    private String distance;

    private String averageSpeed;

    private String topSpeed;

    private long pace;

    // 月份索引, 0 为当前月
    private int index;

    // 清空为没有运动的一个月
    public void init()
    {
        // A 32-slot array lets the day of the month index it directly. Until init runs, days and
        // the three strings stay null, and init leaves index unchanged.
        days = new float[32];
        calori = 0;
        times = 0;
        time = 0;
        distance = "0";
        averageSpeed = "0";
        topSpeed = "0";
        pace = 0;
    }

    public float[] getDays()
    {
        // Returns the array itself, so the caller's writes change this item.
        return days;
    }

    public float getCalori()
    {
        return calori;
    }

    public void setCalori(float calori)
    {
        this.calori = calori;
    }

    public int getTimes()
    {
        return times;
    }

    public void setTimes(int times)
    {
        this.times = times;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public String getDistance()
    {
        return distance;
    }

    public void setDistance(String distance)
    {
        this.distance = distance;
    }

    public String getAverageSpeed()
    {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed)
    {
        this.averageSpeed = averageSpeed;
    }

    public String getTopSpeed()
    {
        return topSpeed;
    }

    public void setTopSpeed(String topSpeed)
    {
        this.topSpeed = topSpeed;
    }

    public long getPace()
    {
        return pace;
    }

    public void setPace(long pace)
    {
        this.pace = pace;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
