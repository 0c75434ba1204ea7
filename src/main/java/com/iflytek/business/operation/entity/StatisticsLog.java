/*
 * Accumulates usage counters for one day: speech recognition use count, time and words, plus use
 * and word counts for four input modes named hand9, hand26, py9 and py26. The add methods bump the
 * counters. checkForUpload reports that an upload is due when a counter has passed its threshold
 * without being marked sent, or when the calendar day differs from the stored date.
 * updateUploadSign applies the same tests to set the sent flags, so calling it after an upload
 * stops those thresholds from firing again. The date is exchanged as a "yyyy-MM-dd" string.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 统计日志
 * 
 * 
 */
public final class StatisticsLog {

	private Integer statId;
	private int asrUseCount;
	private int asrUseTime;
	private int asrUseWordsCount;
	private int hand9UseCount;
	private int hand9UseWordsCount;
	private boolean hand9Sent;
	private int py9UseCount;
	private int py9UseWordsCount;
	private boolean py9Sent;
	private int hand26UseCount;
	private int hand26UseWordsCount;
	private boolean hand26Sent;
	private int py26UseCount;
	private int py26UseWordsCount;
	private boolean py26Sent;
	private SimpleDateFormat dateFormat;
	private Date date;
	/**
	 * Not set by the constructor, so it starts false like the other flags.
	 */
	private boolean asrSent;

	/**
	 * date starts as the current moment, so isDateChange reports false until the day or month
	 * changes.
	 */
	public StatisticsLog() {
		statId = new Integer(0);
		asrUseCount = 0;
		asrUseTime = 0;
		asrUseWordsCount = 0;

		hand9UseCount = 0;
		hand9UseWordsCount = 0;
		hand9Sent = false;
		py9UseCount = 0;
		py9UseWordsCount = 0;
		py9Sent = false;

		hand26UseCount = 0;
		hand26UseWordsCount = 0;
		hand26Sent = false;
		py26UseCount = 0;
		py26UseWordsCount = 0;
		py26Sent = false;

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = new Date();
	}

	/**
	 * Speech recognition counts uses separately from words, unlike the input modes, where adding
	 * words also counts one use.
	 */
	public final void addAsrUseCount() {
		asrUseCount++;
	}

	public final void addAsrUseTime(int useTime) {
		asrUseTime += useTime;
	}

	public final void addAsrUseWordsCount(int words) {
		asrUseWordsCount += words;
	}

	/**
	 * Each call counts one use and adds its words; for example, calls with 3 and then 4 words give
	 * a use count of 2 and a word count of 7.
	 */
	public final void addHand26UseWordsCount(int words) {
		hand26UseWordsCount += words;
		hand26UseCount++;
	}

	public final void addHand9UseWordsCount(int words) {
		hand9UseWordsCount += words;
		hand9UseCount++;
	}

	public final void addPy26UseWordsCount(int words) {
		py26UseCount++;
		py26UseWordsCount += words;
	}

	public final void addPy9UseWordsCount(int words) {
		py9UseWordsCount += words;
		py9UseCount++;
	}

	/**
	 * Tests are tried in order and stop at the first match. Speech needs at least one use, and
	 * each mode needs more than 5 words, so 6 or more. For example, unsent hand9 at 6 words
	 * returns true; once hand9Sent is set, the same 6 words no longer count and the later tests
	 * decide.
	 */
	public final boolean checkForUpload() {
		boolean ret = false;

		if (!isAsrSent() && getAsrUseCount() > 0) {
			ret = true;
		} else if (!isHand9Sent() && getHand9UseWordsCount() > 5) {
			ret = true;
		} else if (!isHand26Sent() && getHand26UseWordsCount() > 5) {
			ret = true;
		} else if (!isPy9Sent() && getPy9UseWordsCount() > 5) {
			ret = true;
		} else if (!isPy26Sent() && getPy26UseWordsCount() > 5) {
			ret = true;
		} else {
			// Reached only when no counter test matches, so a day change alone can also make an
			// upload due.
			ret = isDateChange();
		}

		return ret;
	}

	public final int getAsrUseCount() {
		return asrUseCount;
	}

	public final int getAsrUseTime() {
		return asrUseTime;
	}

	public final int getAsrUseWordsCount() {
		return asrUseWordsCount;
	}

	/**
	 * Formats the stored date as "yyyy-MM-dd", the form setDate parses back.
	 */
	public final String getDate() {
		return dateFormat.format(date);
	}

	public final int getHand26UseCount() {
		return hand26UseCount;
	}

	public final int getHand26UseWordsCount() {
		return hand26UseWordsCount;
	}

	public final int getHand9UseCount() {
		return hand9UseCount;
	}

	public final int getHand9UseWordsCount() {
		return hand9UseWordsCount;
	}

	public final int getPy26UseCount() {
		return py26UseCount;
	}

	public final int getPy26UseWordsCount() {
		return py26UseWordsCount;
	}

	public final int getPy9UseCount() {
		return py9UseCount;
	}

	public final int getPy9UseWordsCount() {
		return py9UseWordsCount;
	}

	public final Integer getStatID() {
		return statId;
	}

	public final boolean isAsrSent() {
		return asrSent;
	}

	/**
	 * Compares day of month and month in local time but not the year, so the same day and month
	 * one year later counts as no change.
	 */
	public final boolean isDateChange() {
		Date now = new Date();
		return now.getDate() != date.getDate() || now.getMonth() != date.getMonth();
	}

	public final boolean isHand26Sent() {
		return hand26Sent;
	}

	public final boolean isHand9Sent() {
		return hand9Sent;
	}

	public final boolean isPy26Sent() {
		return py26Sent;
	}

	public final boolean isPy9Sent() {
		return py9Sent;
	}

	/**
	 * Compares day, month and year of the given date with the stored date; a null argument throws
	 * NullPointerException.
	 */
	public final boolean isSpecifiedDay(Date date) {
		return date.getDate() == this.date.getDate()
				&& date.getMonth() == this.date.getMonth()
				&& date.getYear() == this.date.getYear();
	}

	public final void setAsrUseCount(int asrUseCount) {
		this.asrUseCount = asrUseCount;
	}

	public final void setAsrUseTime(int asrUseTime) {
		this.asrUseTime = asrUseTime;
	}

	public final void setAsrUseWordsCount(int asrUseWordsCount) {
		this.asrUseWordsCount = asrUseWordsCount;
	}

	/**
	 * Splits on "-" and makes the month zero-based. If the string is null, has fewer than three
	 * parts or has non-numeric parts, the exception is caught and the previous date stays in
	 * place.
	 */
	public final void setDate(String date) {
		try {
			String[] dt = date.split("-");
			this.date = new GregorianCalendar(Integer.parseInt(dt[0]),
					Integer.parseInt(dt[1]) - 1, Integer.parseInt(dt[2]))
					.getTime();
		} catch (Exception err) {
			System.out.print("");
		}
	}

	public final void setHand26UseCount(int hand26UseCount) {
		this.hand26UseCount = hand26UseCount;
	}

	public final void setHand26UseWordsCount(int hand26UseWordsCount) {
		this.hand26UseWordsCount = hand26UseWordsCount;
	}

	public final void setHand9UseCount(int hand9UseCount) {
		this.hand9UseCount = hand9UseCount;
	}

	public final void setHand9UseWordsCount(int hand9UseWordsCount) {
		this.hand9UseWordsCount = hand9UseWordsCount;
	}

	public final void setPy26UseCount(int py26UseCount) {
		this.py26UseCount = py26UseCount;
	}

	public final void setPy26UseWordsCount(int py26UseWordsCount) {
		this.py26UseWordsCount = py26UseWordsCount;
	}

	public final void setPy9UseCount(int py9UseCount) {
		this.py9UseCount = py9UseCount;
	}

	public final void setPy9UseWordsCount(int py9UseWordsCount) {
		this.py9UseWordsCount = py9UseWordsCount;
	}

	public final void setStatID(Integer statID) {
		this.statId = statID;
	}

	/**
	 * Checks every counter on its own, unlike checkForUpload, which stops at the first match, so
	 * one call marks all counters that currently pass. It never clears a flag or resets a counter.
	 */
	public final void updateUploadSign() {
		if (!isAsrSent() && getAsrUseCount() > 0) {
			asrSent = true;
		}

		if (!isHand9Sent() && getHand9UseWordsCount() > 5) {
			hand9Sent = true;
		}

		if (!isHand26Sent() && getHand26UseWordsCount() > 5) {
			hand26Sent = true;
		}

		if (!isPy9Sent() && getPy9UseWordsCount() > 5) {
			py9Sent = true;
		}

		if (!isPy26Sent() && getPy26UseWordsCount() > 5) {
			py26Sent = true;
		}
	}

}
