/*
 * Singleton that converts layout sizes given for a 640-pixel design width into screen pixels. The
 * scaled setters multiply by the screen width and divide by a base, while the raw setters write
 * values unchanged. Screen width and height are read from the context's display metrics on first
 * use and then cached. setContext must therefore be called before the first scaled call or
 * measurement.
 */
package com.sytetec.music.api;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ScreenAdapter {

    static ScreenAdapter instance;
    /**
     * Base for all scaled conversions. Sizes are given as if the screen were this many pixels
     * wide.
     */
    int designWidth;
    /**
     * A value of 0 means not yet measured. After the first read the value is cached for the life
     * of the singleton.
     */
    int screenWidth;
    int screenHeight;
    Context context;

    private ScreenAdapter() {
        screenHeight = 0;
        designWidth = 640;
    }

    public static ScreenAdapter getInstance() {
        if (instance == null)
            instance = new ScreenAdapter();
        return instance;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    // Converts a size given for the design width into screen pixels
    public int scale(int size)
    {
        // Integer math that multiplies first, then divides. On a 1080-pixel screen, scale(100) =
        // 1080*100/640 = 168 (168.75 truncated).
        return (getScreenWidth() * size) / designWidth;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setViewSize(View view, int size)
    {
        // Makes the view a square whose side is size design pixels. The designWidth argument lands
        // in the height parameter, which setScaledSquareSize does not read.
        setScaledSquareSize(view, size, designWidth);
    }

    public void setScaledSize(View view, int width, int height)
    {
        setScaledSizeWithBase(view, width, height, designWidth);
    }

    public void setScaledSizeWithBase(View view, int width, int height, int base)
    {
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT, and they pass through
        // unscaled.
        if(width != -1 && width != -2)
            layoutParams.width = (getScreenWidth() * width) / base;
        else
            layoutParams.width = width;
        // Height is also scaled by the screen width, which keeps the design aspect ratio. On a
        // 1080 screen, 100x50 becomes 168x84.
        if(height != -1 && height != -2)
            layoutParams.height = (getScreenWidth() * height) / base;
        else
            layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public void setMargins(View view, int left, int top, int right, int bottom)
    {
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Margins are set only when the params support them; otherwise nothing changes. Unlike the
        // size setters, this does not call setLayoutParams afterwards.
        if(layoutParams instanceof android.view.ViewGroup.MarginLayoutParams)
        {
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).topMargin = scale(top);
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).leftMargin = scale(left);
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).rightMargin = scale(right);
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = scale(bottom);
        }
    }

    /**
     * Writes exact pixels with no scaling. MATCH_PARENT and WRAP_CONTENT pass through as they are.
     */
    public void setRawSquareSize(View view, int size)
    {
        setRawSize(view, size, size);
    }

    public void setScaledSquareSize(View view, int width, int height)
    {
        // Only width is used, for both sides, so the result is always square.
        setScaledSizeWithBase(view, width, width, designWidth);
    }

    public void setRawPadding(View view, int left, int top, int right, int bottom)
    {
        view.setPadding(left, top, right, bottom);
    }

    public void setUniformRawPadding(View view, int padding)
    {
        setRawPadding(view, padding, padding, padding, padding);
    }

    public void setRawSize(View view, int width, int height)
    {
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Each side is scaled separately. For example, 10 on a 1080 screen gives 16 (16.875
     * truncated).
     */
    public void setScaledPadding(View view, int left, int top, int right, int bottom)
    {
        view.setPadding(scale(left), scale(top), scale(right), scale(bottom));
    }

    public int getScreenHeight()
    {
        // Measured once. Later display changes such as rotation are not picked up after the value
        // is cached.
        if(screenHeight == 0)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public void setUniformScaledPadding(View view, int padding)
    {
        setScaledPadding(view, padding, padding, padding, padding);
    }

    public void setRawTopLeftMargin(View view, int leftMargin, int topMargin)
    {
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams instanceof android.view.ViewGroup.MarginLayoutParams)
        {
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).topMargin = topMargin;
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).leftMargin = leftMargin;
        }
    }

    public int getWidthPixels()
    {
        return getScreenWidth();
    }

    /**
     * Scaled counterpart of setRawTopLeftMargin. The right and bottom margins are left untouched.
     */
    public void setScaledTopLeftMargin(View view, int leftMargin, int topMargin)
    {
        android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams instanceof android.view.ViewGroup.MarginLayoutParams)
        {
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).topMargin = scale(topMargin);
            ((android.view.ViewGroup.MarginLayoutParams)layoutParams).leftMargin = scale(leftMargin);
        }
    }

    /**
     * 200 design pixels in screen pixels, for example 337 on a 1080-pixel screen.
     */
    public int getScaledBase200()
    {
        return scale(200);
    }

    public int getScreenWidth()
    {
        if(screenWidth == 0)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }
}
