/*
 * Plain holder of seven long challenge values, each read and written through a getter and setter
 * that store any value as given, including negatives, with no range or order checks between them.
 */
package com.zenlalio.android.common.ui.model;

public class ChallengeAchie {
    private long chal1kil;
    private long chal5kil;
    private long chal10kil;

    private long chal15kil;
    private long chal20kil;
    private long chalHalfMA;

    private long chalFullMA;
    /**
     * Sets all seven fields to 0, the value Java would give long fields anyway, so every new
     * instance starts from zero whatever the caller does next.
     */
    public ChallengeAchie(){
        chal1kil = 0;
        chal5kil = 0;
        chal10kil = 0;
        chal15kil = 0;
        chal20kil = 0;
        chalHalfMA = 0;
        chalFullMA = 0;
    }
    public long getChal1kil() {
        return chal1kil;
    }

    public void setChal1kil(long chal1kil) {
        this.chal1kil = chal1kil;
    }

    public long getChal5kil() {
        return chal5kil;
    }

    public void setChal5kil(long chal5kil) {
        this.chal5kil = chal5kil;
    }

    public long getChal10kil() {
        return chal10kil;
    }

    public void setChal10kil(long chal10kil) {
        this.chal10kil = chal10kil;
    }

    public long getChal15kil() {
        return chal15kil;
    }

    public void setChal15kil(long chal15kil) {
        this.chal15kil = chal15kil;
    }

    public long getChal20kil() {
        return chal20kil;
    }

    public void setChal20kil(long chal20kil) {
        this.chal20kil = chal20kil;
    }

    public long getChalHalfMA() {
        return chalHalfMA;
    }

    public void setChalHalfMA(long chalHalfMA) {
        this.chalHalfMA = chalHalfMA;
    }

    public long getChalFullMA() {
        return chalFullMA;
    }

    public void setChalFullMA(long chalFullMA) {
        this.chalFullMA = chalFullMA;
    }
}
