/*
 * Holds one record's date, overall and per-activity target percentages, calorie, time and distance
 * values, a list of integer step types and a nested TwoStatusEntity, all as plain mutable fields.
 * No method derives one value from another: each setter stores its argument unchanged, with no
 * range or consistency checks. Numeric fields start at zero, and the date and nested entity stay
 * null until set.
 */
package com.zenlalio.android.common.ui.pulltorefresh.adapter;

import java.util.ArrayList;
import java.util.List;

public class OneStatusEntity {
    /**
     * Stays null until setDate is called and is kept as a raw string, with no parsing or format
     * check.
     */
    private String date;
    /**
     * Percentages are stored as given, since nothing clamps them to 0–100, so a value of 150 is
     * kept as 150.
     */
    private int targetPercent = 0;
    private int walkTargetPercent = 0;
    private int runTargetPercent = 0;
    /**
     * Not derived from the per-activity calorie fields: after setWalkCalorie(10) and
     * setRunCalorie(5), this still reads 0 until setCalorie is called.
     */
    private float calorie = 0;
    /**
     * Null until setTwoEntity is called, so callers of getTwoEntity must handle null.
     */
    private TwoStatusEntity twoEntity;
    private float walkCalorie = 0.f; 
    private float runCalorie = 0.f;
    private float cycleCalorie = 0.f;
    private float skateCalorie = 0.f;
    private float skiCalorie = 0.f;
    
    /**
     * Time fields are int while calorie and distance fields are float, so fractional times are cut
     * to whole numbers before they can be passed to these setters.
     */
    private int walkTime = 0;
    private int runTime = 0;
    private int cycleTime = 0;
    private int skateTime = 0;
    private int skiTime = 0;

    private float walkKiometer = 0.f;
    private float runKiometer = 0.f;
    private float cycleKiometer = 0.f;
    private float skateKiometer = 0.f;
    private float skiKiometer = 0.f;
    
    /**
     * Starts as an empty list, so getStepType returns a non-null list unless setStepType is given
     * null.
     */
    private List<Integer> stepTypeSet = new ArrayList<Integer>();

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }
    
    public int getTargetPercent() {
        return targetPercent;
    }

    public void setTargetPercent(int targetPercent) {
        this.targetPercent = targetPercent;
    }

    public TwoStatusEntity getTwoEntity() {
        return twoEntity;
    }

    public void setTwoEntity(TwoStatusEntity twoEntity) {
        this.twoEntity = twoEntity;
    }

    public int getWalkTargetPercent() {
        return walkTargetPercent;
    }

    public void setWalkTargetPercent(int walkTargetPercent) {
        this.walkTargetPercent = walkTargetPercent;
    }

    public int getRunTargetPercent() {
        return runTargetPercent;
    }

    public void setRunTargetPercent(int runTargetPercent) {
        this.runTargetPercent = runTargetPercent;
    }

    public float getWalkCalorie() {
        return walkCalorie;
    }

    public void setWalkCalorie(float walkCalorie) {
        this.walkCalorie = walkCalorie;
    }

    public float getRunCalorie() {
        return runCalorie;
    }

    public void setRunCalorie(float runCalorie) {
        this.runCalorie = runCalorie;
    }

    public int getWalkTime() {
        return walkTime;
    }

    public void setWalkTime(int walkTime) {
        this.walkTime = walkTime;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public float getWalkKiometer() {
        return walkKiometer;
    }

    public void setWalkKiometer(float walkKiometer) {
        this.walkKiometer = walkKiometer;
    }

    public float getRunKiometer() {
        return runKiometer;
    }

    public void setRunKiometer(float runKiometer) {
        this.runKiometer = runKiometer;
    }

    public float getCycleCalorie() {
        return cycleCalorie;
    }

    public void setCycleCalorie(float cycleCalorie) {
        this.cycleCalorie = cycleCalorie;
    }

    public float getSkateCalorie() {
        return skateCalorie;
    }

    public void setSkateCalorie(float skateCalorie) {
        this.skateCalorie = skateCalorie;
    }
    
    /**
     * Returns the stored list itself rather than a copy, so adding to the result changes this
     * entity.
     */
    public List<Integer> getStepType() {
        return this.stepTypeSet;
    }
    
    /**
     * Keeps the caller's list reference, so the caller's later changes show through here, and
     * passing null replaces the default empty list with null.
     */
    public void setStepType(List<Integer> stepType) {
        this.stepTypeSet = stepType;
    }

    public float getSkiCalorie() {
        return skiCalorie;
    }

    public void setSkiCalorie(float skiCalorie) {
        this.skiCalorie = skiCalorie;
    }

    public int getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    public int getSkateTime() {
        return skateTime;
    }

    public void setSkateTime(int skateTime) {
        this.skateTime = skateTime;
    }

    public int getSkiTime() {
        return skiTime;
    }

    public void setSkiTime(int skiTime) {
        this.skiTime = skiTime;
    }

    public float getCycleKiometer() {
        return cycleKiometer;
    }

    public void setCycleKiometer(float cycleKiometer) {
        this.cycleKiometer = cycleKiometer;
    }

    public float getSkateKiometer() {
        return skateKiometer;
    }

    public void setSkateKiometer(float skateKiometer) {
        this.skateKiometer = skateKiometer;
    }

    public float getSkiKiometer() {
        return skiKiometer;
    }

    public void setSkiKiometer(float skiKiometer) {
        this.skiKiometer = skiKiometer;
    }

    /**
     * Delegates to Object.toString, so the output is the class name and hash code, not any field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
