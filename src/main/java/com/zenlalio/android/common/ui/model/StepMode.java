/*
 * Mutable holder of four ints, stepMode, mode, goal and challenge, each read and written through
 * an unchecked getter and setter; with no constructor defined, all four start at 0.
 */
package com.zenlalio.android.common.ui.model;

public class StepMode {
    private int stepMode;
    private int mode;
    private int goal;
    private int challenge;

    public int getStepMode() {
        return stepMode;
    }

    public void setStepMode(int stepMode) {
        this.stepMode = stepMode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getChallenge() {
        return challenge;
    }

    public void setChallenge(int challenge) {
        this.challenge = challenge;
    }
}
