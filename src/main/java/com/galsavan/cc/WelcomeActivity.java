/*
 * Shows a splash image, asks the server for update info, and after a 3-second delay forwards to
 * the guide, store-selection or main screen. onCreate starts the asynchronous update check and
 * posts ToGuideUi on the same Handler. If the server reports a newer version, the handler shows
 * the update popup and clears every pending callback, which cancels the timed navigation, so the
 * user's choice in the popup decides what happens next. Accepting runs download, which builds a
 * progress notification, saves the package to external storage, checks its package name and
 * signature with hasSameSignature, and only then opens the installer.
 */
package com.galsavan.cc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.galsavan.cc.domain.AppUpdateInfo;
import com.galsavan.classify.ShengxianListActivity;
import com.galsavan.me.AboutActivity;
import com.galsavan.utils.GetAppInfo;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ReadBitMapUtils;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.SystemUtils;
import com.galsavan.utils.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends Activity {

	/** 标识: 成功加载更新下载地址 */
	protected static final int SUCCESS_LOAD_UPDATEINFO = 0;
	/** log的标识 */
	protected static final String TAG = "WelcomeActivity";
	/** activity中所需的控件 */
	@ViewInject(R.id.iv)
	private ImageView iv;
	@ViewInject(R.id.tv)
	private TextView tv;
	@ViewInject(R.id.rl_loading)
	private RelativeLayout rl_loading;
	/** 获取更新信息所需的参数 */
	private String version;

	private HttpUtils http;
	/** 用于解析json的工具类 */
	private Gson gson;
	/** 应用更新信息自定义类 */
	private AppUpdateInfo updateInfo;
	/** activity所用的PopUpDialog */
	private PopupWindow popupWindow;
	/** activity所用的PopUpDialog的布局View */
	private View popview;
	private ToGuideUi toGuideUi;;
	/**
	 * Handles the update message on the main looper so showDialog can touch views.
	 * removeCallbacksAndMessages(null) drops the ToGuideUi runnable posted in onCreate; without it
	 * the splash would navigate away 3 seconds in while the popup is still open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_LOAD_UPDATEINFO:
				showDialog();
				handler.removeCallbacksAndMessages(null);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with MyApplication and runs its init before any view is set.
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
		application.init();
		setContentView(R.layout.activity_welcome);

		// Fills the @ViewInject fields; iv, tv and rl_loading stay null until this runs, so it
		// must follow setContentView.
		ViewUtils.inject(this);
		// The 2800 passed to HttpUtils is below the 3000 ms delay used for ToGuideUi below.
		http = new HttpUtils(2800);
		gson = new Gson();
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(ReadBitMapUtils.readBitMap(this, R.drawable.welcome05));
		// The installed version string is what the server's version is compared against in
		// checkForUpdate.
		version = GetAppInfo.getVersion(this);
		checkForUpdate();
		toGuideUi = new ToGuideUi();
		// Navigation is scheduled on the same handler that receives the update message, which is
		// what lets the popup cancel it.
		handler.postDelayed(toGuideUi, 3000);
	}

	/** 访问网络，获取更新信息 */
	public void checkForUpdate() {
		String url = "https://app.shop.example/user/appinfo";
		// The POST is asynchronous; a failure only logs, which leaves the delayed navigation in
		// place.
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MyLog.i(TAG, "update:failed");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					MyLog.i(TAG, "update:" + responseInfo.result);
					if (!TextUtils.isEmpty(responseInfo.result)) {
						updateInfo = gson.fromJson(responseInfo.result, AppUpdateInfo.class);
						// The popup is requested only when the response parses, status is 0, a
						// version is present and compareVersions ranks it above the installed one.
						// A missing data or appinfo object throws inside the try and is swallowed,
						// so navigation then proceeds as scheduled.
						if (null != updateInfo && 0 == updateInfo.status
								&& !TextUtils.isEmpty(updateInfo.data.appinfo.version)
								&& AboutActivity.compareVersions(updateInfo.data.appinfo.version, version) > 0) {
							Message msg = Message.obtain();
							msg.what = SUCCESS_LOAD_UPDATEINFO;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 有更新版本时的提示UI */
	protected void showDialog() {
		try {
			// 展示pop对话框
			popview = View.inflate(this, R.layout.updateappdialog, null);
			popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Anchored to iv for its window; the popup itself fills the whole screen.
			popupWindow.showAtLocation(iv, Gravity.NO_GRAVITY, 0, 0);
			// 对话框中点击事件:确定更新
			popview.findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
				// Starts the download first, then swaps the popup for the loading overlay, which
				// the download callbacks hide again.
				public void onClick(View v) {
					// 下载最新的app
					download();
					tv.setText("    拼命下载中...    ");
					rl_loading.setVisibility(View.VISIBLE);
					if (null != popupWindow && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			});
			// 对话框中点击事件:取消更新
			popview.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {

				// With a forced update, cancel only shows a toast and leaves the popup open, so
				// the only way forward is downloading.
				public void onClick(View v) {
					// 如果是强制更新,则提示必须更新
					if (updateInfo.data.appinfo.isForceUpdate) {
						ToastUtils.showToast(WelcomeActivity.this, "上一版本已不可用，请更新", Toast.LENGTH_LONG);
					}// 不是强制更新,则进入主界面
					else {
						// Unlike ToGuideUi, this path skips the saved zitidian_id check and goes
						// straight to MainActivity once the guide is done.
						boolean finished = SpUtils.getBoolean(WelcomeActivity.this,
								"has_finished_guide", false);
						if (finished) {// 去主页面
							startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
						} else {
							// 去引导页面
							startActivity(new Intent(WelcomeActivity.this, SplashActivity.class));
						}
						if (null != popupWindow && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						WelcomeActivity.this.finish();
					}
				}
			});
		} catch (Exception e) {
			// If building or showing the popup throws, the activity is restarted through
			// SystemUtils.
			MyLog.i(TAG, "重启了activity");
			SystemUtils.restartActivity(this);
			e.printStackTrace();
		}
	}

	/** 下载最新的app */
	protected void download() {
		try {
			// The server's address value is appended to a fixed host to form the package URL.
			String url = "http://www.shop.example"
					+ updateInfo.data.appinfo.address;
			MyLog.i(TAG, "appInfo:app下载路径：http://www.shop.example"+updateInfo.data.appinfo.address);
			// Must run before the download starts: onLoading calls updateDownNotification, which
			// uses the nm and notification set here.
			initDownNotification();
			//下载apk
			http.download(url, Environment.getExternalStorageDirectory() + "/mmg_"+
					updateInfo.data.appinfo.version + ".apk", 
					false, false, new RequestCallBack<File>() {
						@Override
						public void onStart() {
							ToastUtils.showToast(getApplicationContext(), "下载已开始",
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							MyLog.i(TAG, current + "/" + total);
							updateDownNotification(total, current);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Rebuilds the same path handed to download and used by the
							// notification's tap intent; for example, version 2.1 gives
							// mmg_2.1.apk in the external storage root.
							File apkFile = new File(Environment.getExternalStorageDirectory()+"/mmg_"+updateInfo.data.appinfo.version+".apk");
							// The overlay is hidden first. A file failing hasSameSignature is then
							// deleted instead of installed, and the user is sent to MainActivity.
							rl_loading.setVisibility(View.GONE);
							// 安装包须与当前应用同包名、同签名
							if (!hasSameSignature(apkFile)) {
								apkFile.delete();
								ToastUtils.showToast(getApplicationContext(), "下载失败",
										Toast.LENGTH_SHORT);
								// 下载失败后进入主页面
								startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
								WelcomeActivity.this.finish();
								return;
							}
							ToastUtils.showToast(getApplicationContext(), "下载已完成",
									Toast.LENGTH_SHORT);
							// 打开下载的apk进行安装
							Intent intent = new Intent(Intent.ACTION_VIEW); 
							// Hands the file to the system package installer, then closes the
							// splash.
							intent.setDataAndType(Uri.fromFile(apkFile), 
									"application/vnd.android.package-archive"); 
							startActivity(intent);		                 
							// 关闭当前页面
							WelcomeActivity.this.finish();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed download falls back to MainActivity so the user is not left
							// on the splash.
							rl_loading.setVisibility(View.GONE);
							MyLog.i(TAG, error+"/"+msg);
							ToastUtils.showToast(getApplicationContext(), "下载失败",
									Toast.LENGTH_SHORT);
							// 下载失败后进入主页面
							startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
							WelcomeActivity.this.finish();
						}
					});
		} catch (Exception e) {
			// An exception while preparing the download, such as missing updateInfo fields, also
			// hides the overlay and opens MainActivity.
			rl_loading.setVisibility(View.GONE);
			ToastUtils.showToast(getApplicationContext(), "下载失败",
					Toast.LENGTH_SHORT);
			// 下载失败后进入主页面
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			e.printStackTrace();
		} 
	}

	/** 检查下载的apk是否与当前应用包名和签名一致 */
	private boolean hasSameSignature(File apkFile) {
		// Returns true only when the archive parses, has at least one signature and declares this
		// app's package name. Its signature array must also equal the installed one element by
		// element, in order. Any exception counts as a mismatch.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (null == archive || null == archive.signatures || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private NotificationManager nm;
	private Notification notification;
	/**
	 * Always two decimals, e.g. 0.5 formats as 0.50.
	 */
	private DecimalFormat decfmt = new DecimalFormat("##0.00");//格式化小数,不足的补0
	/** 通知的id **/
	private int notification_id = 19172439;
	/** 使用通知更新下载进度 */
	protected void updateDownNotification(long total, long progress) {
			// The bar gets an integer percentage and the text shows megabytes. For example, total
			// 2097152 and progress 1048576 give 100*1048576/2097152 = 50 and the label
			// 1.00M/2.00M. Multiplying before the long division keeps progress from truncating to
			// 0.
			notification.contentView.setProgressBar(R.id.pg_downLoadProgress, 100, (int) (100 * progress / total), false);
			notification.contentView.setTextViewText(R.id.tv_progressPercent, decfmt.format(progress/1024.0/1024.0)+ "M" +"/"+
					decfmt.format(total/1024.0/1024.0)+ "M");
			nm.notify(notification_id, notification);
	}

	/**
	 * Builds one notification with a custom RemoteViews layout whose bar starts at 0 of 100.
	 * Tapping it opens the downloaded package path with the installer, and FLAG_AUTO_CANCEL then
	 * removes it. updateDownNotification reposts it under notification_id.
	 */
	private void initDownNotification(){
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(
				R.drawable.mmg_icon, "下载开始", System.currentTimeMillis());
		// 实例化RemoteViews，绑定显示通知的布局文件
		notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_transfer);
		notification.contentView.setProgressBar(R.id.pg_downLoadProgress, 100, 0, false);
		//点击通知后自动清除   
		notification.flags |= Notification.FLAG_AUTO_CANCEL ;
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/mmg_"+updateInfo.data.appinfo.version+".apk")), 
				"application/vnd.android.package-archive"); 
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
				notificationIntent, 0); 
		notification.contentIntent = contentIntent;
	}
	/**
	 * Clearing the handler stops ToGuideUi from starting a screen after this activity is gone, for
	 * example when the user leaves within the first 3 seconds.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除主线程所有消息和回调,清除资源
		handler.removeCallbacksAndMessages(null);
	}
	/** 从首页到下一页面的跳转 */
	private class ToGuideUi implements Runnable  {
		@Override
		public void run() {
			// Picks the next screen: the guide when has_finished_guide is false; otherwise
			// MainActivity if a non-empty zitidian_id is stored, or ShengxianListActivity if not.
			// It then finishes the splash.
			boolean isFinished = SpUtils.getBoolean(WelcomeActivity.this,
					"has_finished_guide", false);
			Intent intent = new Intent();
			//已经完成引导页面
			if(isFinished) {
				String sId = SpUtils.getString(WelcomeActivity.this,
						"zitidian_id", "");
				//选择过生鲜超市
				if (!TextUtils.isEmpty(sId)) {// 直接进入主页面
					intent.setClass(getApplicationContext(), MainActivity.class);
				} else {// 进入生鲜超市选择页面
					intent.setClass(getApplicationContext(), ShengxianListActivity.class);
				}

			}else {
			// 跳转页面
				intent.setClass(getApplicationContext(), SplashActivity.class);

			}
			startActivity(intent);
			finish();
		}

	}

}
