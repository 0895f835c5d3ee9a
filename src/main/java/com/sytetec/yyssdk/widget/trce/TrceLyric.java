/*
 * Loads a lyric file into timed sentences and words for the karaoke view. The constructor checks
 * that the file exists and then runs init. init gets the text from TrceParser, using parseTrce or
 * parseZ as chosen by the flag, reads header tags into artist, title, start and total, and hands
 * each timed line to parseLine, which calls parseWord for every per-word tag. Results are read
 * through getSentences and isInitialize, and the listener hears done or error from inside the
 * constructor, on the caller's thread.
 */
package com.sytetec.yyssdk.widget.trce;

import com.sytetec.yyssdk.trce.TrceParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrceLyric {
    private static final String PREFIX_ARTISTNAME = "ar:";
    private static final String PREFIX_SONGNAME = "ti:";
    private static final String PREFIX_AL = "al:";
    private static final String PREFIX_OFFSET = "offset:";
    private static final String PREFIX_HEADER_SIGN = ":";

    private static final String PREFIX_TOTALTIME = "total:";
    private static final String PREFIX_STARTTIME = "start:";
    private static final String SENTENCE_TIME_SPLIT = ",";

    private static final String REG_WORD_TIMES = "<[0-9]*,[0-9]*,[0-9]*>";

    private VerticalTrceView.TrceListener mTrceListener;
    private String artistName;
    private File file;
    private long tempTime;
    private int offset;
    private long startTime;
    private long totalTime;
    private List<TrceSentence> sentences;
    private String songName;
    private boolean isTrce;
    /**
     * True only after init parsed at least one sentence without an exception; the view draws
     * nothing while it is false.
     */
    private boolean isInitialize;

    /**
     * Captures the text inside the first square-bracket pair of a line, without the brackets:
     * "[ti:Song]x" gives "ti:Song", and "[1000,2000]<0,300,0>Hi" gives "1000,2000".
     */
    private final static Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
    /**
     * Matches one per-word tag of three comma-separated integers in angle brackets, such as
     * "<0,300,0>"; the digits may be empty, and parseWord then fails to parse them.
     */
    private final static Pattern pattern_times = Pattern.compile(REG_WORD_TIMES);

    public TrceLyric(String path, VerticalTrceView.TrceListener mTrceListener, boolean isTrce) {
        this.mTrceListener = mTrceListener;
        sentences = new ArrayList<TrceSentence>();
        file = new File(path);
        // A missing file leaves the sentence list empty and isInitialize false, and neither
        // listener callback fires.
        if (!file.exists()) {
            isInitialize = false;
            return;
        }

        this.isTrce = isTrce;
        init();
    }

    private void init() {
        String contents;
        if (isTrce) {
            contents = TrceParser.parseTrce(file.getPath());
        } else {
            contents = TrceParser.parseZ(file.getPath());
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(contents));
            String line;
            while ((line = reader.readLine()) != null) {
                // Parsing stops at the first blank or whitespace-only line, so anything after it
                // is ignored.
                if (line.trim().equals("")) {
                    break;
                }

                Matcher matcher = pattern.matcher(line);
                // Lines without a bracket pair are skipped.
                if (matcher.find()) {
                    String temp = matcher.group();
                    if (temp.startsWith(PREFIX_ARTISTNAME)) {
                        artistName = temp.substring(PREFIX_ARTISTNAME.length());
                    } else if (temp.startsWith(PREFIX_SONGNAME)) {
                        songName = temp.substring(PREFIX_SONGNAME.length());
                    } else if (temp.startsWith(PREFIX_STARTTIME)) {
                        // A non-numeric value throws here, and the catch below ends the whole
                        // parse.
                        startTime = Long.parseLong(temp.substring(PREFIX_STARTTIME.length()));
                    } else if (temp.startsWith(PREFIX_TOTALTIME)) {
                        totalTime = Long.parseLong(temp.substring(PREFIX_TOTALTIME.length()));
                    } else if (temp.indexOf(PREFIX_HEADER_SIGN) == -1) {
                        TrceSentence sentence = parseLine(line, temp);
                        if (sentence != null) {
                            sentences.add(sentence);
                        }

                    }
                }
            }

            // A file with no sentence lines and no error fires neither callback.
            if (sentences.size() > 0) {
                if (mTrceListener != null) {
                    mTrceListener.done();
                }
                isInitialize = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mTrceListener != null) {
                mTrceListener.error();
            }
            isInitialize = false;
        }
    }

    /**
     * Turns one line into a sentence. For "[1000,2000]<0,300,0>Hi<300,200,0>yo" the text is
     * "Hiyo": the time text and the word tags are removed, then substring(2) cuts the leftover
     * "[]". Replacing the word tags with line breaks gives the segments "[1000,2000]", "Hi" and
     * "yo"; the first is dropped, and each tag is paired by position with the segment after it.
     * Fewer than two numbers, or a bad number, throws to init.
     */
    private TrceSentence parseLine(String line, String strTime) throws Exception {
        try {
            String[] arr = strTime.split(SENTENCE_TIME_SPLIT);
            if (arr.length < 2) {
                throw new Exception("trce sentence times array too few");
            } else {
                long fromTime = Long.parseLong(arr[0]);
                long totalTime = Long.parseLong(arr[1]);
                Matcher matcher = pattern_times.matcher(line);
                BufferedReader reader = new BufferedReader(new StringReader(line.replaceAll(REG_WORD_TIMES, "\r\n")));
                String tempContent = line.trim().replaceAll(strTime, "").replaceAll(REG_WORD_TIMES, "").substring(2);
                TrceSentence sentence = new TrceSentence(tempContent, fromTime, totalTime);
                long temp = 0;
                String content;

                // the first segment is the sentence time tag, the rest are the words
                List<String> list = new ArrayList<String>();
                for (int i = 0; (content = reader.readLine()) != null; ) {
                    i++;
                    if (i == 1) continue;
                    list.add(content);
                }

                int count = 0;
                while (matcher.find()) {
                    String time = matcher.group();
                    String word = "";
                    // A tag with no matching segment gets an empty word, so the tag count, not the
                    // text, decides how many words are tried.
                    if (list.size() > count) {
                        word = list.get(count);
                    }

                    TrceWord trceWord = parseWord(word, time);
                    if (trceWord != null) {
                        sentence.getWords().add(trceWord);
                        // Keeps the end of the last parsed word so it can stand in for a zero
                        // duration.
                        temp = trceWord.getToTime();
                    }
                    count++;
                }
                // With a zero duration in the bracket, the sentence ends at its start plus the
                // last word's end: start 1000 and a last tag <300,200,0> give 1500.
                if (totalTime == 0) {
                    sentence.setToTime(temp + sentence.getFromTime());
                }

                return sentence;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds a word from a tag such as "<300,200,0>". The angle brackets are cut off, and the
     * three numbers become start 300, duration 200 and tag 0; the second number is passed as the
     * duration. Fewer than three numbers, or a bad number, returns null, and the caller leaves the
     * word out.
     */
    private TrceWord parseWord(String word, String strWord) {
        TrceWord trceWord = null;
        try {
            if (strWord.length() >= 2) {
                String tempTimes = strWord.substring(1, strWord.length() - 1);

                String[] arr = tempTimes.split(SENTENCE_TIME_SPLIT);
                if (arr.length >= 3) {
                    long fromTime = Long.parseLong(arr[0]);
                    long toTime = Long.parseLong(arr[1]);
                    long tag = Long.parseLong(arr[2]);
                    trceWord = new TrceWord(word, fromTime, toTime, tag);
                }
            }
        } catch (Exception e) {
        }
        return trceWord;
    }

    public List<TrceSentence> getSentences() {
        return sentences;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public boolean isInitialize() {
        return isInitialize;
    }
}
