/*
 * One timed word: its text, start offset, duration and tag number, plus its display width in
 * half-width units, where each character outside 0x00–0xff counts two.
 */
package com.sytetec.yyssdk.widget.trce;

public class TrceWord {

    private long fromTime;
    private long totalTime;
    private long tag;
    private String word;
    private int length;

    public TrceWord(String word) {
        this(word, 0, 0, 0);
    }

    public TrceWord(String word, long fromTime, long totalTime, long tag) {
        this.word = word;
        this.fromTime = fromTime;
        this.totalTime = totalTime;
        this.tag = tag;
        if (word != null) {
            length = getWordCountRegex(word);
        }
    }

    /**
     * For "好a" the string becomes "**a", which gives 3.
     */
    private int getWordCountRegex(String s) {
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        int length = s.length();
        return length;
    }

    public long getFromTime() {
        return fromTime;
    }

    public int getLength() {
        return length;
    }

    public long getTag() {
        return tag;
    }

    /**
     * The end is derived, not stored: start 300 with duration 200 ends at 500.
     */
    public long getToTime() {
        return fromTime + totalTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getWord() {
        return word;
    }

    /**
     * Both ends are inclusive, so the end time of one word and the start of the next can both
     * match.
     */
    public boolean isInTime(long nowTime) {
        if (nowTime >= fromTime && nowTime <= fromTime + totalTime) {
            return true;
        }
        return false;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
