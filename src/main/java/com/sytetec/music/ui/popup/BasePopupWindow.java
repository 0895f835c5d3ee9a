/*
 * Empty PopupWindow subclass that all of the popup windows here extend.
 */
package com.sytetec.music.ui.popup;

import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {
}
