/*
 * Shows a JSON array of images as swipeable pages, one slide per entry, and runs the report flow
 * for those images. Each slide loads its bitmap through ImageUtil into a SlideImageListener. A tap
 * on a slide finishes the hosting Activity through SlideClickListener. A long press opens
 * showReportOptions, which leads to showReportReasons and then submitReport. setImages must be
 * called, and the pager notified, before any page appears, because getCount reports zero while the
 * array is null. The context is cast to Activity both for finishing and for the loading dialog, so
 * it must be one.
 */
package com.sytetec.music.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytetec.music.R;
import com.sytetec.music.api.RestRequests;
import com.sytetec.music.api.ScreenAdapter;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.utils.image.ImageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPagerAdapter extends PagerAdapter {

	Context context;

	JSONArray images;

	public AlbumPagerAdapter(Context context) {
		this.context = context;
	}

	public void setImages(JSONArray images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		// Zero when setImages has not been called or was given null, so the pager stays empty
		// instead of failing.
		return images == null ? 0 : images.length();
	}

	@Override
	public int getItemPosition(Object object) {
		// forces pages to be recreated on notifyDataSetChanged
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent because the slide is attached to the container only after its
		// listeners are set.
		View slideView = inflater.inflate(R.layout.view_album_slide, null);
		ImageView imageView = (ImageView) slideView.findViewById(R.id.iv_image);
		// Passes the screen width to ScreenAdapter as the size for the image view.
		ScreenAdapter.getInstance().setRawSquareSize(imageView, ScreenAdapter.getInstance().getScreenWidth());

		// If an entry is missing or malformed, the slide gets no image and no click handlers, but
		// it is still added to the container and returned.
		try {
			JSONObject img = images.getJSONObject(position);
			ImageUtil.get(context).getImageBitmap(img.getString("image"),
					new SlideImageListener(this, imageView));
			slideView.setOnClickListener(new SlideClickListener(this));
			slideView.setOnLongClickListener(new SlideLongClickListener(this,
					img));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		container.addView(slideView);
		return slideView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the slide view itself, so comparing identity
		// is enough.
		return view == (View) object;
	}

	public void showReportOptions(String id) {
		String[] items = context.getResources().getStringArray(R.array.report_opt);
		Dialog dialog = new AlertDialog.Builder(context)
								.setTitle(R.string.dialog_opt_title)
								.setItems(items, new ReportOptionListener(this, items, id))
								.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		// Looks up the platform title divider by name at run time. When the theme has no such
		// view, findViewById returns null and the recolouring is skipped.
		int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);  
        View divider = dialog.findViewById(dividerID);  
        if (divider != null) {
            divider.setBackgroundColor(context.getResources().getColor(R.color.divider_dialog_header));
        }
	}

	public void showReportReasons(String id) {
		String[] items = context.getResources().getStringArray(R.array.report_reason);
		Dialog dialog = new AlertDialog.Builder(context)
								.setTitle(R.string.dialog_report_title)
								.setItems(items, new ReportReasonListener(this, items, id))
								.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);  
        View divider = dialog.findViewById(dividerID);  
        if (divider != null) {
            divider.setBackgroundColor(context.getResources().getColor(R.color.divider_dialog_header));
        }
	}


	public void submitReport(String albumId, String reason) {
		// Shows a progress dialog that ReportCallback dismisses in onSuccess or onError.
		LoadingDialog.show((Activity) context, R.string.do_report_task);
		RestRequests.getInstance().remove(reason, albumId,
				new ReportCallback(this));
	}
}
