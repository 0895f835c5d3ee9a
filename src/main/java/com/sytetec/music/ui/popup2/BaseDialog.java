/*
 * Base Dialog that passes the context and the theme style straight to Dialog.
 */
package com.sytetec.music.ui.popup2;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
