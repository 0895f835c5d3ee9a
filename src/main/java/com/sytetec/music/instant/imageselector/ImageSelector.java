package com.sytetec.music.instant.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytetec.music.api.CacheManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Picks one picture from the device's gallery and returns it to the caller as a local file: the
 * result intent's "imgPath" extra is the path of a copy in the temp folder. Cancelled, it returns
 * no data.
 */
public class ImageSelector extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			File out = new File(CacheManager.getInstance().getTempDir(), System.currentTimeMillis() + ".itmp");
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				Files.copy(in, out.toPath());
				setResult(RESULT_OK, new Intent().putExtra("imgPath", out.getPath()));
			} catch (Exception e) {
				e.printStackTrace();
				out.delete();
			}
		}
		finish();
	}
}
