/*
 * Static helpers that answer queries against one Activity stored by SetContext: package name,
 * version, signatures, manifest meta-data, storage and memory sizes, and asset contents. Shared
 * static flags decide in dispatchTouchEvent whether touches pass through, and a registered
 * receiver keeps the battery level current. A permission flow runs from RequestPermission through
 * an explanation dialog and a system request to OnRequestPermissionsResult1, which either tells
 * Unity all permissions are granted or, after repeated denials, sends the user to the app's
 * settings. Methods that use mActivity without a null check need SetContext to have run first.
 */
package com.telvonor.xgamecq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class Helper {

	/**
	 * The one Activity that all context-dependent calls use; it stays null until SetContext runs,
	 * and the guarded getters then return their empty defaults.
	 */
	private static Activity mActivity = null;
	/**
	 * A 0–100 percentage written by BatteryPercent.onReceive; it stays 0 until
	 * RegisterBatteryChanged has run and a broadcast has arrived.
	 */
	private static int batteryPercent;

	public static int getBatteryPercent() {
		return batteryPercent;
	}

	///< Unity用上下文
	public static void SetContext(Activity pActivity) {
		mActivity = pActivity;
	}

	///< 获得包名
	public static String GetPackageName() {
		// Returns an empty string, not null, when no Activity is set.
		if (mActivity == null)
			return "";
		return mActivity.getPackageName();
	}

	///< 获取版本名
	public static String GetVersionName() {
		String version = "";
		// Any lookup failure is only logged, so callers get the default of "" here or 0 in
		// GetVersionCode.
		try {
			if (mActivity != null)
			version = mActivity.getPackageManager().getPackageInfo(
					GetPackageName(), 0).versionName;
		} catch (Exception ex) {
			Log.v("Helper", "call GetVersionName() failed! ");
		}
		return version;
	}

	///< 获取版本号
	public static int GetVersionCode() {
		int version = 0;
		try {
			if (mActivity != null)
			version = mActivity.getPackageManager().getPackageInfo(
					GetPackageName(), 0).versionCode;
		} catch (Exception ex) {
			Log.v("Helper", "call getVersionCode() failed! ");
		}
		return version;
	}

	/**
	 * Concatenates the hex character form of every signing certificate in order, with no
	 * separator; the result is "" when no Activity is set or the lookup throws.
	 */
	public static String GetSigned() {
		String res = "";
		try {
			if (mActivity != null) {
				final PackageManager pm = mActivity.getPackageManager();
				final PackageInfo packageInfo = pm.getPackageInfo(
						GetPackageName(), PackageManager.GET_SIGNATURES);
				// 获取到签名
				final Signature[] signatures = packageInfo.signatures;
				StringBuilder builder = new StringBuilder();
				for (Signature signature : signatures) {
					builder.append(signature.toCharsString());
				}
				return builder.toString();
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Reads pFlag from the manifest meta-data as an int and returns it as decimal text, so a value
	 * of 5 yields "5". A missing key, a non-int value or an unknown package leaves "0".
	 */
	public static String GetMetaInfo(String pFlag) {
		int tFlag = 0;
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager()
					.getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			tFlag = appInfo.metaData.getInt(pFlag);

			Log.d("Tag", pFlag + " : " + tFlag);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return tFlag + "";
	}

	/**
	 * True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as unavailable.
	 */
	static boolean ExternalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Turns on touch blocking with a skip hint in dispatchTouchEvent; the next ACTION_UP clears
	 * the flag again.
	 */
	public static void CGPlayingStart() {
		isCGPlaying = true;
	}

	public static void CGPlayingOver() {
		isCGPlaying = false;
	}
	/**
	 * While this flag is set, dispatchTouchEvent drops every touch with no hint until
	 * OtherPlayingOver runs.
	 */
	public static void OtherPlayingStart() {
		isOtherPlaying = true;
	}

	public static void OtherPlayingOver() {
		isOtherPlaying = false;
	}

	///< get free space of the data directory.
	public static long GetInnerSpace() {
		Log.d("Helper", "GetInnerSpace Called");
		// Free bytes that the app can use on the data partition.
		return GetSpace(Environment.getDataDirectory());
	}

	///< get external storage space
	public static long GetExternalSpace() {
		Log.d("Helper", "GetExternalSpace Called");
		long result = 0;
		// A result of 0 stands both for storage that is not mounted and for a volume with no free
		// space.
		if (ExternalMemoryAvailable()) {
			result = GetSpace(android.os.Environment
					.getExternalStorageDirectory());
		} else {
			Log.d("Helper", "ExternalMemoryNotAvailable");
		}
		return result;
	}

	public String GetObbPath() {
		String result = mActivity.getObbDir().getPath();
		Log.v("debug", result);
		return result;
	}

	public String GetAbsoluteObbPath() {
		String result = mActivity.getObbDir().getAbsolutePath();
		Log.v("debug", "Abs ObbPath is ");
		Log.v("debug", result);
		return result;
	}

	public String GetObbFileName() {
		// The name has the form main.<versionCode>.<package>.obb, so version 42 of package a.b
		// gives main.42.a.b.obb.
		String result = "main." + GetVersionCode() + "." + GetPackageName()
				+ ".obb";
		Log.v("debug", "ObbFile name is ");
		Log.v("debug", result);
		return result;
	}

	///< gets the sparespace value / 비트 단위가 아님 주의
	static long GetSpace(File pDir) {
		StatFs fs = new StatFs(pDir.getPath());
		long size = fs.getBlockSize();
		long count = fs.getAvailableBlocks();
		return count * size;
	}

	///< 总内存获取 (kB, /proc/meminfo)
	public static long GetTotalMemory() {
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			// Takes the second whitespace-separated token of the first line, so "MemTotal: 3809188
			// kB" gives 3809188 (kB). An IOException leaves 0.
			totalMemory = Integer.parseInt(
					reader.readLine().split("\\s+")[1]);
			reader.close();
			fileReader.close();
		} catch (IOException e) {
		}
		return totalMemory;
	}

	///< install the specific apk installer
	public static void InstallApk(String pFileName) {

		if (mActivity == null) {
			Log.d("Helper", "mActivity is null,Call SetContext First!");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + pFileName),
				"application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}

	/**
	 * These flags are public, so other code can also set them directly besides the start/over
	 * methods.
	 */
	public static boolean isCGPlaying = false;
	public static boolean isOtherPlaying = false;

	/**
	 * Returns false while a flag blocks input. isOtherPlaying takes precedence and drops every
	 * event. During CG playback every event is dropped too, but the first ACTION_UP shows a skip
	 * hint and clears isCGPlaying, so later touches return true.
	 */
	public static boolean dispatchTouchEvent(MotionEvent ev) {
		if (isOtherPlaying) {
			return false;
		}
		if (isCGPlaying) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				Toast.makeText(mActivity.getApplicationContext(),
						"두번 터치하여 영상 스킵", Toast.LENGTH_SHORT).show();
				isCGPlaying = false;
			}
			return false;
		}
		return true;
	}

	///< checks a device feature through android.util.FtFeature
	public static boolean isFeature(int mode) {
		boolean result = false;
		try {
			Class featureClass = Class.forName("android.util.FtFeature");
			Method method = featureClass.getMethod("isFeatureSupport",
					new Class[] { Integer.TYPE });
			result = (Boolean) method.invoke(featureClass,
					new Object[]{mode});
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void RegisterBatteryChanged() {
		IntentFilter receiverFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// Each call stores a new receiver, so UnRegisterBatteryChanaged can only undo the latest
		// registration.
		receiver = new BatteryPercent();
		mActivity.registerReceiver(receiver, receiverFilter);
	}

	/**
	 * Must follow RegisterBatteryChanged, because Android throws IllegalArgumentException when
	 * asked to unregister a receiver that is not registered.
	 */
	public static void UnRegisterBatteryChanaged() {
		mActivity.unregisterReceiver(receiver);
	}

	private static BatteryPercent receiver;

	private static class BatteryPercent extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int rawlevel = intent.getExtras().getInt("level");
			int scale = intent.getExtras().getInt("scale");
			// Uses integer division, so level 45 of scale 60 gives 4500 / 60 = 75.
			Helper.batteryPercent = (rawlevel * 100) / scale;
		}
	}

	public static String UnityGetObbPath() {
		String result = mActivity.getObbDir().getPath();
		Log.i("debug", result);
		return result;
	}

	public static boolean FileExistsInAssets(String pFileName) {
		boolean result = false;
		try {
			// Lists only the top level of assets, so a name such as "dir/x" inside a subfolder is
			// never matched.
			String[] files = mActivity.getAssets().list("");
			List<String> asFiles = Arrays.asList(files);
			if (asFiles.contains(pFileName)) {
				result = true;
			} else {
				result = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String GetTextFromAssets(String pFileName) {
		String result = "";
		// The stream is closed by try-with-resources; the content is read in a single read sized
		// by available(), and any failure leaves "".
		try (InputStream in = mActivity.getAssets().open(pFileName)) {
			// get the size of the content
			int size = in.available();

			// read the entire content in a buffer
			byte[] buffer = new byte[size];
			in.read(buffer);

			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] GetBytesFromAssets(String pFileName) {
		byte[] result = null;
		// Reads the same way as GetTextFromAssets but returns the raw bytes, or null when anything
		// fails.
		try (InputStream in = mActivity.getAssets().open(pFileName)) {
			// get the size of the content
			int size = in.available();

			// read the entire content in a buffer
			byte[] buffer = new byte[size];
			in.read(buffer);
			result = buffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * @Desc: asset의 디렉토리 하단의 파일 목록을 반환
	 * @param strDir 검색하고자 하는 디렉토리
	 * @return 파일 리스트
	 *
	 */
	public static String[] GetFilesFromAssets(String strDir) {
		String[] asFiles = null;
		try {
			AssetManager assets = mActivity.getAssets();

			// get the entire content
			asFiles = assets.list(strDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null, not an empty array, when the listing throws.
		return asFiles;
	}

	///< Request Permission
	public static void RequestPermission() {
	    // Arms the flag that lets OnRequestPermissionsResult1 handle the result of the request
	    // that follows.
	    m_requestPermission = true;
		CheckAllPermission();
        GetPackageName();
	}

	/**
	 * Counts permissions not yet granted to this package. Any denial shows the explanation dialog;
	 * with no denials it calls Unity at once.
	 */
	static void CheckAllPermission() {
		PackageManager pkManager = mActivity.getPackageManager();
		int denyCount = 0;
		for (int i = 0; i < permissions.length; i++) {
			if (pkManager.checkPermission(permissions[i],mActivity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				denyCount++;
			}
		}
		if (denyCount > 0)
		{
			CheckPermission();
		}else {
            UnityPermissionCall();
        }
	}

	/**
	 * All three are requested together as one batch by the dialog's allow button.
	 */
	private static final String[] permissions = {
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	};


	/**
	 * Results reach onRequestPermissionsResult1 only while this is true; the flag is cleared
	 * before handling, so each request is processed once.
	 */
	static boolean m_requestPermission = false;

	/**
	 * Results that carry any other request code are ignored in onRequestPermissionsResult1.
	 */
	private static final int PERMISSION_REQUEST_CODE = 200;

	/**
	 * Indices 0 and 2 hold the first-request message and 1 and 3 the settings message, and the
	 * lower index is chosen when the package name contains "12". Index 4 is the dialog title, 5
	 * the exit button and 6 the allow button.
	 */
	private static final String [] tips = {
			"미르의전설2 리부트(12)가 원활한 플레이 환경을 제공하기 위해 다음 권한을 요청 합니다. 해당 권한들은 고객님의 어떤 정보를 가져 오지 않습니다. 안심하고 허용해 주세요.\n\n1. 기기 사진, 미디어, 파일 엑세스\n2. 전화걸기 및 관리",
			"미르의전설2 리부트(12)가 기기 사진, 미디어, 파일 액세스/전화걸기및 관리 사용 권한을 요청 합니다. 권한 요청 거부 시, 게임 서비스이용에 제한이 발생할 수 있습니다.[설정] > [어플리케이션] > [앱정보]에서 권한 설정을 허용해 주세요! \n\n1. 기기 사진, 미디어, 파일 엑세스\n2. 전화걸기 및 관리",
			"미르의전설2 리부트(18)가 원활한 플레이 환경을 제공하기 위해 다음 권한을 요청 합니다. 해당 권한들은 고객님의 어떤 정보를 가져 오지 않습니다. 안심하고 허용해 주세요.\n\n1. 기기 사진, 미디어, 파일 엑세스\n2. 전화걸기 및 관리",
			"미르의전설2 리부트(18)가 기기 사진, 미디어, 파일 액세스/전화걸기및 관리 사용 권한을 요청 합니다. 권한 요청 거부 시, 게임 서비스이용에 제한이 발생할 수 있습니다.[설정] > [어플리케이션] > [앱정보]에서 권한 설정을 허용해 주세요! \n\n1. 기기 사진, 미디어, 파일 엑세스\n2. 전화걸기 및 관리",
			"권한허용",
			"종료",
			"허용",
	};

	/**
	 * Counts the permission results handled and is never reset, so from the second result onward a
	 * denial opens the settings dialog instead of asking again.
	 */
	static int m_requestNum = 0;

	private static void requestPermissions(String[] permissions,Activity activity)
	{
		if (permissions == null || permissions.length == 0) {
			return;
		}
		// The result returns through the Activity with PERMISSION_REQUEST_CODE and should reach
		// OnRequestPermissionsResult1.
		ActivityCompat.requestPermissions(activity, permissions,PERMISSION_REQUEST_CODE);
	};

	/**
	 * Does nothing without an Activity. Exit finishes the Activity; allow re-arms
	 * m_requestPermission and requests all three permissions.
	 */
	static void CheckPermission()
	{
		if (mActivity != null) {

			String message = tips[2];
			if (GetPackageName().contains("12")) {
				message = tips[0];
			}
			AlertDialog permissionDialog = new AlertDialog.Builder(mActivity,
			AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(tips[4]).setMessage(message)
					.setNegativeButton(tips[5],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									mActivity.finish();
									dialog.dismiss();
								}
							})
					.setPositiveButton(tips[6],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									m_requestPermission = true;
									Helper.requestPermissions(permissions,mActivity);
									dialog.dismiss();
								}
							}).create();

			permissionDialog.show();
			// Set after show(), these leave the two buttons as the only way to close the dialog.
			permissionDialog.setCanceledOnTouchOutside(false);
			permissionDialog.setCancelable(false);
		}
	}

	/**
	 * Any denied entry leads to another round: the first result shows the explanation dialog
	 * again, and the second and later ones show the settings dialog. For example, one denial in
	 * the first result makes m_requestNum 1 and calls CheckPermission, and another denial makes it
	 * 2 and calls DoCheckAppSettingBox. With no denials, success goes to Unity; an empty
	 * grantResults is counted but does nothing else.
	 */
	public static void onRequestPermissionsResult1(int requestCode,
												   String[] permissions, int[] grantResults) {
		m_requestNum++;
		switch (requestCode)
		{
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0) {
					int deny_count=0;
					// 권한 허용 체크
					for (int i = 0; i < permissions.length; i++) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							Log.i("MainActivity", permissions[i] + " is GRANTED");
						} else {
							Log.i("MainActivity", permissions[i] + " is DENIED");
							deny_count++;
						}
					}
					if(deny_count > 0)
					{
						if (m_requestNum >= 2) {
							DoCheckAppSettingBox();
						}else {
							CheckPermission();
						}
					}else
					{
						UnityPermissionCall();
					}
				}
				break;
		}
	};

	/**
	 * The allow button opens this app's system settings page and then finishes the Activity, so
	 * the game has to be started again after the user changes permissions there.
	 */
	private static void DoCheckAppSettingBox()
	{
		String message = tips[3];
		if (GetPackageName().contains("12"))
		{
			message = tips[1];
		}

		AlertDialog settingsDialog = new AlertDialog.Builder(mActivity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(tips[4])
				.setMessage(message)
				.setNegativeButton(tips[5], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						mActivity.finish();
						dialog.dismiss();
					}
				}).setPositiveButton(tips[6], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CheckAppSetting();
					    mActivity.finish();
						dialog.dismiss();
					}
				}).create();
		settingsDialog.show();
		settingsDialog.setCanceledOnTouchOutside(false);
		settingsDialog.setCancelable(false);
	}

	private static void CheckAppSetting()
	{
		// The package: URI points the settings screen at this app's own details page.
		Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		mActivity.startActivity(intent);
	}

	public static void UnityPermissionCall()
	{
		// Calls method PermissionCallBack on the Unity GameObject "Plane" with an empty argument
		// once every permission is granted.
		UnityPlayer.UnitySendMessage("Plane", "PermissionCallBack", "");
    }

	public static void OnRequestPermissionsResult1(int requestCode,
                                                   String[] permissions,
                                                   int[] grantResults)
	{
		// Drops results unless RequestPermission or the dialog started the request, and clears the
		// flag first, so a repeated delivery is ignored.
		if (m_requestPermission) {
			m_requestPermission = false;
			onRequestPermissionsResult1(requestCode, permissions, grantResults);
		}

	}

	public static void OnDestroy()
	{
		// Only the home-key receiver is unregistered here; the battery receiver is left to
		// UnRegisterBatteryChanaged.
		if (mHomeWatcherReceiver != null) {
			mActivity.unregisterReceiver(mHomeWatcherReceiver);
			mHomeWatcherReceiver = null;
		}
	}
	
	/**
	 * While true, HomeWatcherReceiver ignores every broadcast but stays registered.
	 */
	public static boolean mTabSkip = false;
	public static IntentFilter mHomeBtnIntentFilter = null;
	public static HomeWatcherReceiver mHomeWatcherReceiver = null;

    public static void RegisterTabKeyReceiver()
    { 
    	// The system sends ACTION_CLOSE_SYSTEM_DIALOGS when Home or recent apps is pressed. A
    	// second call overwrites the stored receiver, and OnDestroy unregisters only the stored
    	// one.
    	mHomeBtnIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    	mHomeWatcherReceiver = new HomeWatcherReceiver();
    	mActivity.registerReceiver(mHomeWatcherReceiver, mHomeBtnIntentFilter);
    }

	public static class HomeWatcherReceiver extends BroadcastReceiver {
	    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	    private static final String SYSTEM_DIALOG_REASON_RECENTAPPS_KEY = "recentapps";
	    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (mTabSkip) return;
	        String action = intent.getAction();
	        if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 
	            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
	            // The Home reason goes to Start.OnCallHomeBack and recent apps goes to
	            // Start.OnCallMenuBack; any other reason is ignored.
	            if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {  
					Log.i("onReceive ", "按下home键");
					UnityPlayer.UnitySendMessage("Start", "OnCallHomeBack", "");
	            } else if (TextUtils.equals(SYSTEM_DIALOG_REASON_RECENTAPPS_KEY, reason)) {
					Log.i("onReceive ", "按下菜单键");
					UnityPlayer.UnitySendMessage("Start", "OnCallMenuBack", "");
	            }
	        }
	    }
	}
}
