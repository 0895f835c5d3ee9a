/*
 * A vertical index bar that draws 25 evenly spaced slots and turns touches into letter callbacks.
 * Even slots show a label. Odd slots show a dot that stands for one or two unlisted characters,
 * and getDotPointLetter resolves these. onDraw sets singleHeight, and the touch code reads it.
 * choose is shared between touch handling, drawing and setPositionChoose, and it decides which
 * slot is highlighted.
 */
package com.sytetec.yyssdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右边列举字典的listview
 */
public class LetterListView extends View {
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(int s, String letter,float x ,float y);
		public void onTouchingLetterEnd();
	}
	
	/**
	 * Even indexes hold the printed labels and odd indexes hold dots. Slot i covers the pixel band
	 * singleHeight*i up to singleHeight*(i+1).
	 */
	private String letters[] = new String[] { "1", "●", "4", "●", "A", "●", "D", "●",  "F",
		        "●",  "I",  "●", "K", "●", "N", "●", "P", "●", "S", "●", "U", "●","X","●","Z"};

	int choose = -1;
	private Paint paint = new Paint();
	boolean showBkg = false;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	/**
	 * 根据按压区域返回对应的字母
	 */
	private String getDotPointLetter(float y,int i){
		String letter = "";
		if(i  == 3){
			letter = "5";
		}else if(i  == 7){
			letter = "E";
		}else if(i == 11){
			letter = "J";
		}else if(i == 15){
			letter = "O";
		}else if(i == 19){
			letter = "T";
		}else if(i == 23){
			letter = "Y";
		}else {
			float f = y-singleHeight*i;
			if(f<=singleHeight / 2){
				if(i == 1 ){
					letter = "2";
				}else if(i == 5){
					letter = "B";
				}else if(i ==9){
					letter = "G";
				}else if(i ==13){
					letter = "L";
				}else if(i == 17){
					letter = "Q";
				}else if(i == 21){
					letter = "V";
				}
			}else if(f>singleHeight / 2){
				if(i == 1 ){
					letter = "3";
				}else if(i == 5){
					letter = "C";
				}else if(i ==9){
					letter = "H";
				}else if(i ==13){
					letter = "M";
				}else if(i == 17){
					letter = "R";
				}else if(i == 21){
					letter = "W";
				}
			}
		}
		return letter;
	}

	private int singleHeight;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final float x = event.getX();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Maps the touch onto a slot. With height 500 and y=260, c = 0.52*25 = 13, an odd slot, so
		// getDotPointLetter is used. A touch above or below the view gives a c outside 0..24, and
		// it is ignored.
		final int c = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// A callback fires only when the slot changes. Moving from one half of a dot slot to
			// the other does not report the second hidden letter.
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < letters.length) {
					choose = c;
					if(c%2 == 0){
						listener.onTouchingLetterChanged(choose,letters[c],y,x);
					}else{
						listener.onTouchingLetterChanged(choose,getDotPointLetter(y,c),y,x);
					}
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < letters.length) {
					choose = c;
					if(c%2 == 0){
						listener.onTouchingLetterChanged(choose,letters[c],y,x);
					}else{
						listener.onTouchingLetterChanged(choose,getDotPointLetter(y,c),y,x);
					}
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// choose is not reset here, so the last slot stays highlighted after the finger lifts.
			// Only the translucent background is cleared.
			showBkg = false;
			if (listener != null) {
				listener.onTouchingLetterEnd();
			}
			invalidate();
			break;
		}
		// Consumes every event without calling super, so onTouchEvent is not reached through
		// normal dispatch.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40ffffff"));
		}

		int height = getHeight();
		int width = getWidth();
	       // Recomputed on every draw. Touch resolution depends on it, so it stays 0 until the
	       // first draw.
	       singleHeight = height / letters.length;

		for (int i = 0; i < letters.length; i++) {
			paint.setTextSize(width * 0.9f);
			paint.setColor(Color.rgb(99 ,70 ,88));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of slot i. Text size is 90% of the view width.
			float yPos = singleHeight * i+singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Clears the highlight colour and fake bold, so the chosen slot's style does not carry
			// over to the next slot.
			paint.reset();
		}

	}

	protected float width;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * Lets the owner move the highlight, for example to match a list position. Passing -1
	 * highlights no slot.
	 */
	public void setPositionChoose(int choose) {
		this.choose = choose;
		this.showBkg = false;
		invalidate();
	}

}
