/*
 * Shows the app's version with a round logo and, on request, asks the server for the newest
 * version. When the server reports a newer version, a full-screen popup offers the update.
 * Accepting it downloads the apk to external storage while a notification shows progress. The file
 * is then checked to be this package, signed with the same certificates, before the installer
 * opens. The state field keeps only one version request in flight. updateInfo, set by a successful
 * check, is read later by download, the notification setup and the download callbacks, so those
 * run only after such a check.
 */
package com.galsavan.me;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.AppUpdateInfo;
import com.galsavan.utils.GetAppInfo;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToRoundBitmap;
import com.galsavan.utils.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class AboutActivity extends Activity {
	private HttpUtils http;
	private Gson gson;
	private String appVersion;
	private AppUpdateInfo updateInfo;
	private PopupWindow popupWindow;
	private View popview;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	private long currentTimeMillis;
	NotificationManager nm;
	Notification notification;
	@ViewInject(R.id.iv_logo)
	private ImageView iv_logo;
	private String version;
	private final String TAG = "AboutActivity";
	/**
	 * One fixed id is passed to every notify call, so each progress update replaces the same
	 * notification instead of adding a new one.
	 */
	int notification_id = 19172439;
	Handler handler = new Handler();
	/**
	 * Formats megabyte counts with two decimals, e.g. 1572864 bytes / 1024 / 1024 = 1.5, shown as
	 * "1.50".
	 */
	DecimalFormat decfmt = new DecimalFormat("##0.00");
	int count = 0;
	// Guards against starting a second update check while one is running
	private enum CHECK_STATE{checked,is_checking};
	/**
	 * Starts as checked so the first click on the update row sends a request.
	 */
	private CHECK_STATE state = CHECK_STATE.checked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_about);
		// Fills the @ViewInject fields and binds aboutOnClick; it must run after setContentView
		// and before tv_version or iv_logo are touched.
		ViewUtils.inject(this);
		http = new HttpUtils();
		gson = new Gson();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.mmg_icon);
		iv_logo.setImageBitmap(ToRoundBitmap.toRoundBitmap(bmp));
		// Kept for compareVersions in the update check; the version label is set only when it is
		// non-empty.
		appVersion=GetAppInfo.getVersion(this);
		MyLog.i(TAG,"appVersion:"+appVersion);
		if(!TextUtils.isEmpty(appVersion)){
			tv_version.setText("\u7248\u672c\u53f7\uff1a"+appVersion);
		}
	}

	@OnClick({ R.id.rl_back, R.id.rl_checkforupdate })
	public void aboutOnClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_checkforupdate:
			checkForUpdate(view);
		}
	}

	public void checkForUpdate(final View view) {
		// Clicks while a request is pending do nothing; both callbacks put state back to checked
		// so a later click can check again.
		if (state == CHECK_STATE.checked) {
			state = CHECK_STATE.is_checking;
			String url ="https://app.shop.example/user/appinfo";
			// POST with no body; the reply is parsed as AppUpdateInfo in onSuccess.
			http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					state = CHECK_STATE.checked;
					ToastUtils.showToast(AboutActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u83b7\u53d6\u65b0\u7248\u672c\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_LONG);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					state = CHECK_STATE.checked;
					try {
						MyLog.i(TAG, "update:"+responseInfo.result);
						updateInfo = gson.fromJson(responseInfo.result, AppUpdateInfo.class);
						// An update is considered only when status is 0 and data is present; every
						// other outcome, including a parse exception, shows the same toast as a
						// network failure.
						if (updateInfo.status == 0) {
							if (updateInfo.data != null) {
								// Offer the update only when the server version is newer
								if (compareVersions(updateInfo.data.appinfo.version, appVersion) > 0) {
									showDialog(view);
								} else {
									ToastUtils.showToast(AboutActivity.this, "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c,\u65e0\u9700\u66f4\u65b0", Toast.LENGTH_LONG);
								}
							} else {
								ToastUtils.showToast(AboutActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u83b7\u53d6\u65b0\u7248\u672c\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_LONG);
							}
						} else {
							ToastUtils.showToast(AboutActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u83b7\u53d6\u65b0\u7248\u672c\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						ToastUtils.showToast(AboutActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u83b7\u53d6\u65b0\u7248\u672c\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_LONG);
						e.printStackTrace();
					}
				}
			});
		}
	}
	private void showDialog(View view) {
		try {
			popview = View.inflate(this, R.layout.updateappdialog, null);
			// Both sizes are MATCH_PARENT and the popup is placed at 0,0, so it covers the window
			// that holds the anchor view.
			popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			popview.findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download starts before the popup closes; clearing popupWindow lets
					// onKeyDown and the touch listener treat the popup as gone.
					download();
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}

				}
			});
			popview.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});
			popview.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching anywhere on the popup closes it
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					// Returning false leaves the touch unconsumed after closing the popup.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the popup open only closes it and returns false without calling super, so the
		// activity stays; with no popup, default handling applies.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			if (popupWindow != null) {
				MyLog.i(TAG, "222");
				popupWindow.dismiss();
				popupWindow = null;
				popview = null;
				return false;
			}
		}
		
		return super.onKeyDown(keyCode, event);
		
		
	}
	public void download() {
		// The server's address is appended to a fixed host, and the target name uses the server
		// version, e.g. version 2.1 gives mmg_2.1.apk.
		String url = "http://www.shop.example" + updateInfo.data.appinfo.address;
		MyLog.i(TAG,"appInfo:app\u4e0b\u8f7d\u8def\u5f84\uff1ahttp://www.shop.example" + updateInfo.data.appinfo.address);
		// The notification must exist before the download starts, because onLoading passes
		// progress straight to updateDownNotification.
		initDownNotification();
		// Save the apk to the root of external storage
		http.download(url, Environment.getExternalStorageDirectory() + "/mmg_" + updateInfo.data.appinfo.version + ".apk", false, false,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						ToastUtils.showToast(getApplicationContext(), "\u4e0b\u8f7d\u5df2\u5f00\u59cb", Toast.LENGTH_SHORT);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						MyLog.i(TAG, current + "/" + total);
						updateDownNotification(total, current);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Rebuilds the same path the download was written to, so the check and the
						// installer see that file.
						File apkFile = new File(Environment.getExternalStorageDirectory() + "/mmg_" + updateInfo.data.appinfo.version + ".apk");
						// A file that fails the package and signer check is deleted and reported
						// as a failed download, and no install is offered.
						if (!hasSameSigner(apkFile.getAbsolutePath())) {
							apkFile.delete();
							ToastUtils.showToast(getApplicationContext(), "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT);
							return;
						}
						ToastUtils.showToast(getApplicationContext(), "\u4e0b\u8f7d\u5df2\u5b8c\u6210", Toast.LENGTH_SHORT);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						// Opens the installer on the file URI, then closes this screen.
						startActivity(intent);
						AboutActivity.this.finish();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i(TAG, error + "/" + msg);
						ToastUtils.showToast(getApplicationContext(), "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT);
					}
				});
	}
	/**
	 * Checks that the apk at the given path belongs to this package and is
	 * signed with the same certificates as the installed app.
	 */
	private boolean hasSameSigner(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			// Reads package name and signatures from the apk file itself; the result is null when
			// the file cannot be parsed as a package.
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// count and order must match.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup error counts as a mismatch, so the caller deletes the file.
			return false;
		}
	}

	/**
	 * Sets up the download progress notification.
	 */
	public void initDownNotification() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification = new Notification(R.drawable.mmg_icon, "\u4e0b\u8f7d\u5f00\u59cb", System.currentTimeMillis());
		// Uses a custom layout whose progress bar starts at 0 of 100.
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_transfer);
		notification.contentView.setProgressBar(R.id.pg_downLoadProgress, 100, 0, false);
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mmg_" + updateInfo.data.appinfo.version + ".apk")), "application/vnd.android.package-archive");
		// Tapping the notification opens the installer on the same apk path the download writes
		// to.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
	}

	/**
	 * Updates the progress bar and size text of the download notification.
	 * 
	 * @param total
	 * @param progress
	 */
	public void updateDownNotification(long total, long progress) {
		ProgressBar pg_download = (ProgressBar) findViewById(R.id.pg_downLoadProgress);
		// Scales bytes to a percentage, e.g. 5242880 of 10485760 gives 5242880 * 100 / 10485760 =
		// 50.
		notification.contentView.setProgressBar(R.id.pg_downLoadProgress, 100, (int) (progress * 100 / total), false);
		// Shows sizes in megabytes, e.g. 5242880 of 10485760 bytes reads "5.00M/10.00M".
		notification.contentView.setTextViewText(R.id.tv_progressPercent, decfmt.format(progress / 1024.0 / 1024.0) + "M" + "/" + decfmt.format(total / 1024.0 / 1024.0) + "M");

		nm.notify(notification_id, notification);
	}

	/**
	 * Compares two dotted version strings part by part, numerically where possible.
	 */
	public static int compareVersions(String a, String b) {
		// Splits on a literal dot, since split takes a regular expression.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing part counts as "0", so "1.2" and "1.2.0" compare equal.
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				// Numeric comparison makes "1.10" newer than "1.9", because 10 > 9 where string
				// order would say otherwise.
				c = Long.valueOf(Long.parseLong(x)).compareTo(Long.valueOf(Long.parseLong(y)));
			} catch (NumberFormatException e) {
				// If either part is not a number, both are compared as strings, e.g. "2b" against
				// "2a" is positive.
				c = x.compareTo(y);
			}
			if (c != 0) {
				// The first differing part decides; callers test only the sign of the result.
				return c;
			}
		}
		return 0;
	}

	/**
	 * Returns the app's version name.
	 * 
	 * @return the current version name
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		// Flags 0 are enough because only versionName is read.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
}
