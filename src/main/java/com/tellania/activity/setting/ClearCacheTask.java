/*
 * Deletes the image cache directory on external storage in the background while a loading dialog
 * is shown. Afterwards it hides the dialog, sets the cache label to "0M" and toasts success. The
 * path is built here with its trailing slash instead of being read from SettingActivity.cachePath.
 */
package com.tellania.activity.setting;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;

import net.ralrodex.frameworks.util.FileUtil;
import net.ralrodex.frameworks.util.LogUtil;

/**
 * 清理缓存任务
 */
class ClearCacheTask extends AsyncTask<Void, Void, Void> {
	final SettingActivity activity;

	ClearCacheTask(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showLoading(activity.getString(R.string.clearing_cache));
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String cachePath = String.format("%s%s", Environment.getExternalStorageDirectory(),
					"/TellaNia/image/");
			// Any exception is only logged, so onPostExecute still shows "0M" and the success
			// toast.
			FileUtil.delete(cachePath);
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.dismissLoading();
		TextView cache = (TextView) activity.findViewById(R.id.cache_size);
		cache.setText("0M");
		Toast.makeText(activity, R.string.clear_success, Toast.LENGTH_SHORT).show();
	}
}
