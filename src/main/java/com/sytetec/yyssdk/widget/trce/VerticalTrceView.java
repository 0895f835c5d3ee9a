/*
 * A TextView that draws scrolling karaoke lyrics from a TrceLyric. initTrce parses a lyric file,
 * and update stores the playback time and schedules a redraw. onDraw finds the current sentence
 * with getSentenceIndex, wraps it into lines and fills each line pink up to the sung point. It
 * stacks earlier sentences above and later ones below, shrinking and fading with distance. Drawing
 * needs onSizeChanged to have run first, since width, height and the center point come only from
 * it, and getSentenceIndex hands the scroll fraction back through the shared field middle.
 */
package com.sytetec.yyssdk.widget.trce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sytetec.yyssdk.common.Env;
import com.sytetec.yyssdk.common.Res;

import java.util.List;

public class VerticalTrceView extends TextView {
    private float width;
    private float height;
    private float middleX;
    private float middleY;
    /**
     * Gaps between baselines: nextLine (1.5 × font size) separates the wrapped lines of one
     * sentence, and spacing (2.25 × font size) separates sentences.
     */
    private float nextLine;
    private float spacing;
    private float fontSize;
    /**
     * The fraction, from 1 down to 0, of the slide still to go while between two sentences; every
     * getSentenceIndex call sets it.
     */
    private float middle;
    private Paint mPaint;
    private Paint mCurrentPaint;
    private TrceLyric mTrceLyric;
    private Bitmap bitmap;
    /**
     * The latest playback time from update, in the same units as the lyric times; onDraw reads it.
     */
    private long times;
    private int index;
    private TrceListener mTrceListener;

    /**
     * Length of the slide between two sentences, in the same units as the lyric times.
     */
    private static final float MAX_SCOLL_TIME = 500;

    public VerticalTrceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VerticalTrceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalTrceView(Context context) {
        super(context);
        init();
    }

    Handler mHandler = new Handler();

    /**
     * Returns the index of the sentence to show at the given time and sets middle. A time of 0 or
     * less gives 0, as does no match, and the last entry is returned once reached, whatever its
     * times. Inside a sentence, or before the first one starts, middle is 0.
     */
    private int getSentenceIndex(long time, List<TrceSentence> list) {
        middle = 0;
        if (time > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                TrceSentence sentence = list.get(i);
                TrceSentence tempSentence = null;
                if (i + 1 < list.size()) {
                    tempSentence = list.get(i + 1);
                }
                if (tempSentence == null) {
                    return i;
                } else if (time > sentence.getToTime() && time < tempSentence.getFromTime()) {
                    // between two sentences: scroll over at most MAX_SCOLL_TIME before the next one
                    float total = tempSentence.getFromTime() - sentence.getToTime();
                    float offset = tempSentence.getFromTime() - time;
                    float left = 0;
                    if (total > MAX_SCOLL_TIME) {
                        left = total - MAX_SCOLL_TIME;
                        total = MAX_SCOLL_TIME;
                    }
                    offset -= left;

                    if (offset < 0) {
                        offset = 0;
                    }

                    middle = offset / total;
                    return i + 1;
                } else if (sentence.isInTime(time, 0)) {
                    middle = 0;
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Font size and gaps come from the TextView's text size when the view is built; they are not
     * read again afterwards.
     */
    private void init() {
        setFocusable(true);
        fontSize = getTextSize();
        spacing = fontSize * 2.25f;
        nextLine = fontSize * 1.5f;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(fontSize);
        mPaint.setShadowLayer(1.0f, 1.5f, 1.5f, Color.argb(100, 0, 0, 0));
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.SERIF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mCurrentPaint = new Paint();
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setTextSize(fontSize);
        mCurrentPaint.setColor(Color.argb(155, 255, 255, 255));
        mCurrentPaint.setTypeface(Typeface.SERIF);
        mCurrentPaint.setStyle(Paint.Style.STROKE);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);

        // The listener only posts a redraw on done; TrceLyric's constructor calls it straight
        // away.
        mTrceListener = new TrceListener() {

            @Override
            public void done() {
                postInvalidate();
            }

            @Override
            public void error() {
            }
        };

        int ss = (int) (fontSize / 2);

        // The countdown icon is loaded through Res and scaled to a square half the font size on
        // each side.
        bitmap = BitmapFactory.decodeResource(getResources(), Res.get().getDrawableId("yyssdk_ktv_icon_purplesign"));
        Matrix matrix = new Matrix();
        matrix.postScale(ss / ((float) bitmap.getWidth()), ss / ((float) bitmap.getHeight())); // 长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }

    /**
     * TrceLyric uses the string as a file path; parsing runs right here on the calling thread.
     */
    public void initTrce(String contents, boolean isTrce) {
        mTrceLyric = new TrceLyric(contents, mTrceListener, isTrce);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTrceLyric == null) return;
        if (!mTrceLyric.isInitialize()) return;

        List<TrceSentence> list = mTrceLyric.getSentences();
        int size = list.size();

        long t = times;
        float startDraw = 0;

        if (size > 0) {

            mPaint.setAlpha(255);
            mPaint.setTextSize(fontSize);
            // Order matters: the middle from this call is read below, before the second
            // getSentenceIndex call overwrites it.
            index = getSentenceIndex(t, list);

            startDraw = middleY;
            TrceSentence sentence = list.get(index);

            // While sliding to a new sentence, the current one starts below center by middle times
            // the step it moves up, which is spacing plus the extra wrapped lines of the previous
            // sentence. Spacing 90, nextLine 60, a two-line previous sentence and middle 0.5 move
            // it down 75.
            if (middle > 0 && index > 0) {
                TrceSentence previewsentence = list.get(index - 1);
                float mSentenceSize = previewsentence.getSentences(fontSize, Env.get().getScreenWidth() * 0.95F).size();
                startDraw = middleY + (spacing + (mSentenceSize - 1) * nextLine) * middle;
            }

            // Wrapping uses 95% of the screen width from Env, not the view width, and the first
            // call's width stays cached in each sentence.
            List<TrceSentence> mSentenceList = sentence.getSentences(fontSize, Env.get().getScreenWidth() * 0.95F);
            int currentIndex = getSentenceIndex(t, mSentenceList);
            // Before the first sentence starts, icons are drawn above its first line once n =
            // (time left) / 1000 is under 3, one per started unit, from the left edge of the
            // centered text: n = 2.4 draws 3 icons and n = 0.5 draws 1.
            if (index == 0 && currentIndex == 0 && mSentenceList.size() > 0) {
                // countdown signs before the first sentence starts
                float start_time = sentence.getFromTime();
                float n = (start_time - times) / 1000;
                float x = mSentenceList.get(0).getLength() * fontSize / 2;
                float sx = (width - x) / 2;
                if (times < start_time && n < 3 && bitmap != null) {
                    for (int i = 0; i < n; i++) {
                        canvas.drawBitmap(bitmap, sx + i * (bitmap.getWidth() * 2), startDraw - spacing, mPaint);
                    }
                }
            }

            float endDraw = startDraw;
            for (int i = 0; i < mSentenceList.size(); i++) {
                mPaint.setColor(Color.WHITE);
                canvas.drawText(mSentenceList.get(i).getContent(), middleX, startDraw + i * nextLine, mPaint);

                // Lines already sung are redrawn fully pink: with both gradient stops at 1 and
                // CLAMP, the first color covers the whole width.
                if (i < currentIndex) {
                    Shader gradient = new LinearGradient(0, 0, width, 0, new int[]{Color.rgb(255, 38, 150), Color.WHITE}, new float[]{1f, 1f}, Shader.TileMode.CLAMP);
                    mCurrentPaint.setShader(gradient);
                    canvas.drawText(mSentenceList.get(i).getContent(), middleX, startDraw + i * nextLine, mCurrentPaint);
                }

                if (i == currentIndex) {
                    TrceSentence tempSentence = mSentenceList.get(i);
                    String currentSentence = tempSentence.getContent();
                    float offset = tempSentence.getWordOffset(t);

                    // getWordOffset returns -1 before the line starts; clamping keeps the pink
                    // edge at the text's left edge.
                    if (offset < 0) {
                        offset = 0;
                    }

                    float length = tempSentence.getLength() * fontSize / 2;
                    float lleft = width - length;

                    // The fraction of the view width where pink turns white. The text is centered,
                    // so it starts at lleft / 2, and the sung part adds offset × fontSize / 2.
                    // Width 1000, fontSize 40, a 10-unit line (200 px) and offset 3 give (400 +
                    // 60) / 1000 = 0.46.
                    float mScale = (lleft / 2 + offset * fontSize / 2) / width;

                    Shader gradient = new LinearGradient(0, 0, width, 0, new int[]{Color.rgb(255, 38, 150), Color.WHITE}, new float[]{mScale, mScale}, Shader.TileMode.CLAMP);
                    mCurrentPaint.setShader(gradient);
                    canvas.drawText(currentSentence, middleX, startDraw + i * nextLine, mCurrentPaint);
                }
                // This leaves endDraw at the last line's position.
                endDraw = startDraw + i * nextLine;
            }

            // Earlier sentences go upward, each step one spacing higher, 9% smaller and 30 less
            // alpha. Their lines are drawn bottom-up, and each wrapped line above the first lifts
            // startDraw by nextLine, so sentences further back clear them.
            for (int k = index - 1; k >= 0; k--) {
                float tempStartDraw = startDraw - (spacing * (index - k));
                TrceSentence sentenceTemp = mTrceLyric.getSentences().get(k);
                List<TrceSentence> listTemp = sentenceTemp.getSentences(fontSize, Env.get().getScreenWidth() * 0.95F);

                float tempFontSize = (float) (fontSize * (1 - 0.09 * (index - k)));
                mPaint.setAlpha(255 - (index - k) * 30);
                mPaint.setTextSize(tempFontSize);
                for (int n = listTemp.size() - 1; n >= 0; n--) {
                    float drawHeight = tempStartDraw - (listTemp.size() - 1 - n) * nextLine;
                    // A line that would sit within one font height of the top is not drawn, and
                    // neither are the sentence's lines above it.
                    if (drawHeight < tempFontSize) {
                        break;
                    }
                    canvas.drawText(listTemp.get(n).getContent(), middleX, drawHeight, mPaint);
                    startDraw -= (n > 0 ? nextLine : 0);
                }
            }

            // Restores the alpha and size that the upward pass changed.
            mPaint.setAlpha(255);
            mPaint.setTextSize(fontSize);
            // Later sentences go downward from endDraw, the baseline of the current sentence's
            // last line, with the same shrink and fade; a sentence stops drawing once a line falls
            // below the view.
            for (int i = index + 1; i < list.size(); i++) {
                float tempStartDraw = endDraw - (spacing * (index - i));
                TrceSentence sentenceTemp = mTrceLyric.getSentences().get(i);

                List<TrceSentence> listTemp = sentenceTemp.getSentences(fontSize, Env.get().getScreenWidth() * 0.95F);

                float tempFontSize = (float) (fontSize * (1 - 0.09 * (i - index)));
                mPaint.setAlpha(255 - (i - index) * 30);
                mPaint.setTextSize(tempFontSize);

                for (int n = 0; n < listTemp.size(); n++) {
                    float drawHeight = tempStartDraw + n * nextLine;
                    if (drawHeight > height) {
                        break;
                    }

                    canvas.drawText(listTemp.get(n).getContent(), middleX, drawHeight, mPaint);
                    // Each wrapped line after the first moves the base for the following sentences.
                    endDraw += (n > 0 ? nextLine : 0);
                }
            }

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        this.middleX = w * 0.5f;
        this.middleY = h * 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    public void reset() {
        // onDraw returns early without a lyric, so this clears the view.
        mTrceLyric = null;
        postInvalidate();
    }

    /**
     * No redraw is posted here; the new lyric shows on the next update or other redraw.
     */
    public void setTrceLyric(TrceLyric mTrceLyric) {
        this.mTrceLyric = mTrceLyric;
    }

    /**
     * postInvalidate lets a non-UI thread, such as a playback thread, call this directly.
     */
    public void update(long times) {
        this.times = times;
        postInvalidate();
    }

    /**
     * done fires when a parse yields at least one sentence, and error fires when parsing throws.
     */
    public interface TrceListener {
        void done();

        void error();
    }

}
