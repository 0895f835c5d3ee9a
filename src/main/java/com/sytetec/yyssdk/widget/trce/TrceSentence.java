/*
 * Holds one timed lyric line with its words and splits it into display lines that fit a given
 * width. Widths are counted in half-width units, where each character outside 0x00–0xff counts
 * two, and getContents and getSentences turn units into pixels as units times fontSize / 2. Word
 * times are offsets from the sentence start: getSentences adds fromTime to place each wrapped
 * piece on the playback clock, and getWordOffset subtracts it to find how far the highlight has
 * reached. Both wrapping methods cache their first result, so later sizes are ignored.
 */
package com.sytetec.yyssdk.widget.trce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 歌词一句，一般歌词中（[XXX]）则认为换句
 */
public class TrceSentence implements Serializable {

    private static final long serialVersionUID = 1L;
    private String content;
    private long fromTime;
    private long toTime;
    private List<TrceWord> words;
    /**
     * Cached results of getSentences and getContents; they stay null until the first call, and
     * setWords does not clear them.
     */
    private List<TrceSentence> sentences;
    private List<String> contents;
    /**
     * Display width of content in half-width units; it stays 0 for null content.
     */
    private int length;

    public TrceSentence(String content) {
        this(content, 0, 0);
    }

    public TrceSentence(String content, long fromTime) {
        this(content, fromTime, 0);
    }

    public TrceSentence(String content, long fromTime, long totalTime) {
        this.content = content;
        this.fromTime = fromTime;
        // toTime is stored as an end time, so the third argument is a duration: (1000, 2000) ends
        // at 3000.
        this.toTime = fromTime + totalTime;
        if (content != null) {
            length = getWordCountRegex(content);
        }
        this.words = new ArrayList<TrceWord>();
    }

    /**
     * "你好ab" becomes "****ab", so its width is 6.
     */
    private int getWordCountRegex(String s) {
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        int length = s.length();
        return length;
    }

    public String getContent() {
        return content;
    }

    /**
     * Wraps greedily by words. With fontSize 40, width 100 and three words of 2 units each, the
     * totals reach 40, 80, then 120 > 100, so "w1w2" is flushed and i-- retries the third word on
     * a fresh line. A word wider than the line is still placed alone, because a flush needs a
     * non-empty buffer. With no words, the whole content is one line.
     */
    public List<String> getContents(float fontSize, float width) {
        if (contents != null) return contents;
        contents = new ArrayList<String>();
        int count = words.size();
        if (count == 0) {
            contents.add(content);
        } else {
            StringBuffer sb = new StringBuffer();
            int length = 0;
            for (int i = 0; i < count; i++) {
                TrceWord word = words.get(i);
                length += word.getLength();
                if (length * fontSize / 2 > width && sb.length() > 0) {
                    contents.add(sb.toString());
                    sb = new StringBuffer();
                    i--;
                    length = 0;
                } else {
                    sb.append(word.getWord());
                    if (i == count - 1) {
                        contents.add(sb.toString());
                    }
                }
            }
        }
        return contents;
    }

    public long getFromTime() {
        return fromTime;
    }

    public int getLength() {
        return length;
    }

    /**
     * Works like getContents, but each wrapped line becomes a sub-sentence with its own time span
     * and word list. Take a parent at 1000 with words (0,300), (300,200) and (500,400) and a break
     * before the third: the first piece runs from 1000 to 1500, and the second starts at 1000 +
     * 500 and ends at 1000 + 900. With no words the list stays empty.
     */
    public List<TrceSentence> getSentences(float fontSize, float width) {
        if (sentences != null) return sentences;
        sentences = new ArrayList<TrceSentence>();
        int count = words.size();
        StringBuffer sb = new StringBuffer();
        List<TrceWord> list = new ArrayList<TrceWord>();
        long fromTime = this.fromTime;
        long toTime = 0;
        if (count == 1) {
            TrceWord word = words.get(0);
            // A single word becomes one piece that starts at the sentence start, not at the word's
            // own offset.
            TrceSentence sentence = new TrceSentence(word.getWord(), this.fromTime, word.getTotalTime());
            list.add(word);
            sentence.setWords(list);
            sentences.add(sentence);
        } else {
            int length = 0;
            for (int i = 0; i < count; i++) {
                TrceWord word = words.get(i);
                length += word.getLength();
                if (length * fontSize / 2 > width && !list.isEmpty()) {
                    // The third argument is chosen so the piece ends at this.fromTime + toTime,
                    // which is the parent start plus the end of its last word.
                    TrceSentence sentence = new TrceSentence(sb.toString(), fromTime, this.fromTime + toTime - fromTime);
                    sentence.setWords(list);
                    sentences.add(sentence);
                    // The next sub-sentence starts at the overflowing word's fromTime, offset from this sentence's start.
                    fromTime = this.fromTime + word.getFromTime();
                    sb = new StringBuffer();
                    list = new ArrayList<TrceWord>();
                    i--;
                    length = 0;
                } else {
                    list.add(word);
                    sb.append(word.getWord());
                    toTime = word.getTotalTime() + word.getFromTime();
                    if (i == count - 1) {
                        TrceSentence sentence = new TrceSentence(sb.toString(), fromTime, this.fromTime + toTime - fromTime);
                        sentences.add(sentence);
                        sentence.setWords(list);
                    }
                }

            }

        }
        return sentences;
    }

    public long getToTime() {
        return toTime;
    }

    /**
     * Returns how many half-width units of the text should be highlighted at an absolute time, or
     * -1 before the sentence starts or when it has no words. The time is made relative to fromTime
     * and shifted by the first word's offset, so the pieces from getSentences, whose words keep
     * the parent's offsets, line up. With words (0,300) and (300,200) of 2 units each, time 150
     * gives 1 and time 400 gives 2 + 1.
     */
    public float getWordOffset(long currentTime) {
        currentTime = currentTime - fromTime;
        if (currentTime >= 0) {
            if (words.size() > 0) {
                currentTime += words.get(0).getFromTime();
            }
            int count = words.size();
            TrceWord currentWord = null;
            TrceWord tempWord = null;
            boolean isEmpty = false;
            boolean isFind = false;
            int position = 0;
            for (int i = 0; i < count; i++) {
                currentWord = words.get(i);
                if (i + 1 < words.size()) {
                    tempWord = words.get(i + 1);
                } else {
                    tempWord = null;
                }
                // The last word is taken without checking its time, so past its end the ratio
                // exceeds 1 and the offset runs beyond the text width.
                if (tempWord == null) {
                    isFind = true;
                    isEmpty = false;
                    position = i;
                    break;
                } else if (currentTime > currentWord.getToTime() && currentTime < tempWord.getFromTime()) {
                    // in the gap between two words
                    isEmpty = true;
                    isFind = true;
                    // In a gap the highlight stops at the start of the next word: all earlier
                    // words count in full and no fraction is added.
                    position = i + 1;
                    break;
                } else if (!currentWord.isInTime(currentTime)) {
                    continue;
                } else {
                    isFind = true;
                    isEmpty = false;
                    position = i;
                    break;
                }
            }
            if (isFind) {
                float offset = 0;
                for (int i = 0; i < position; i++) {
                    offset += words.get(i).getLength();
                }
                float temp = 0;
                if (!isEmpty) {
                    temp = (float) (currentTime - currentWord.getFromTime()) / (float) currentWord.getTotalTime();
                }
                offset += temp * words.get(position).getLength();
                return offset;
            } else {
                return -1;
            }
        }
        return -1;
    }

    public List<TrceWord> getWords() {
        return words;
    }

    /**
     * Also true while waiting strictly between lastTime and fromTime; the view passes 0, so any
     * positive time before the sentence counts.
     */
    public boolean isInTime(long currentTime, long lastTime) {
        if ((currentTime >= fromTime && currentTime <= toTime) || (currentTime > lastTime && currentTime < fromTime)) {
            return true;
        }
        return false;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public void setWords(List<TrceWord> words) {
        this.words = words;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{").append(fromTime).append("(").append(content).append(")").append(toTime).append("}");
        return sb.toString();
    }

}
