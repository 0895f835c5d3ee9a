/*
 * Shows an ad popup with a banner image loaded from the network and a line of description, filled
 * from a JSON ad object that the nested Builder passes to bindAd. Tapping the popup body or the
 * look button sends the ad's forward_to URI to UriRouter and closes the popup. The know button
 * only closes it. The data field is shared with AdsDismissListener, which reads it on every
 * dismissal to record the ad id.
 */
package com.sytetec.music.ui.popup2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sytetec.music.R;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.api.UriRouter;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsDialog extends BaseDialog implements View.OnClickListener {
    Context context;
    View layout;
    NetworkImageView banner;
    TextView text;

    Button knowButton;
    Button lookButton;

    JSONObject data;
    public AdsDialog(Context context) {
        super(context, R.style.AppDialog_Custom);
        this.context = context;
        super.setContentView(R.layout.view_ads);

        layout = findViewById(R.id.layout_ads);
        text = (TextView) findViewById(R.id.tv_text);
        banner = (NetworkImageView) findViewById(R.id.iv_ads);
        knowButton = (Button) findViewById(R.id.btn_know);
        lookButton = (Button) findViewById(R.id.btn_look);

        // Scales the banner from a 532 by 260 base size through ScreenAdapter, so its proportions
        // stay the same on every screen.
        ScreenAdapter.getInstance().setScaledSize(banner, 532, 260);
        // Touches outside the popup do not close it; closing goes through the click handlers
        // below.
        setCanceledOnTouchOutside(false);
        knowButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        layout.setOnClickListener(this);
        // Registered once here, so the dismissals in onClick all record the ad id.
        setOnDismissListener(new AdsDismissListener(this));
    }

    /**
     * data is stored before parsing, so onClick and the dismiss listener see it even when parsing
     * fails. getString throws if any of the four keys is missing, and then neither the text nor
     * the banner is set.
     */
    void bindAd(JSONObject data) {
        this.data = data;
        if (data != null) {
            try {
                String id = data.getString("id");
                String ads_banner = data.getString("banner");
                String ads_description = data.getString("description");
                String forward_to = data.getString("forward_to");

                text.setText(ads_description);
                banner.setImageUrl(ads_banner, ImageUtil.get(context).getImageLoader());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The popup body and the look button share this branch, and the popup closes whether or
        // not routing succeeded.
        case R.id.layout_ads:
        case R.id.btn_look:
            if (data != null) {
                try {
                    String forward_to = data.getString("forward_to");
                    Uri uri = Uri.parse(forward_to);
                    UriRouter.getInstance().routeUri(context, uri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dismiss();
            break;
        case R.id.btn_know:
            dismiss();
            break;
        }
    }

    public static class Builder {

        private final Activity activity;
        final AdsDialog dialog;

        public Builder(Activity activity) {
            this.activity = activity;
            this.dialog = new AdsDialog(activity);
        }

        public Builder setData(JSONObject jdata) {
            dialog.bindAd(jdata);
            return this;
        }

        public AdsDialog build() {
            return dialog;
        }
    }
}
