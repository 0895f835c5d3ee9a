package com.sytetec.music.ui;

import android.content.Intent;
import android.view.View;

import com.sytetec.music.R;
import com.sytetec.music.api.LocationManager2;
import com.sytetec.music.api.UriRouter;
import com.sytetec.utils.listener.OnLazyClickListener;

/**
 * Click handler for the home title bar. Each branch starts its screen from the home activity.
 */
class HomeClickListener extends OnLazyClickListener {

    final Home home;

    HomeClickListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
            case R.id.tv_tag:
            case R.id.btn_right:
                // Title, tag and the rank tab's right button open Location with "from" 1 and the
                // current city name. The left button opens it with "from" 0 and the province name.
                // Both use request code 0.
                Intent intent = new Intent(home, Location.class);
                intent.putExtra("from", 1);
                intent.putExtra("currentProvince", LocationManager2.getInstance().getCityName());
                UriRouter.getInstance().startActivityForResult(home, intent, 0);
                break;
            case R.id.tv_left:
                Intent intent2 = new Intent(home, Location.class);
                intent2.putExtra("from", 0);
                intent2.putExtra("currentProvince", LocationManager2.getInstance().getProvinceName());
                UriRouter.getInstance().startActivityForResult(home, intent2, 0);
                break;
            case R.id.btn_right2:
                // The popup is anchored to the clicked view, with a y offset of the title bar
                // height plus the status bar height.
                home.genderPopup.showAt(v, 0, home.getTitleBarHeight() + home.getStatusBarHeight());
                break;
        }
    }
}
