/*
 * Debug overlay with two tabs, parameter log and run log, kept as one instance per process.
 * genGlobalTxt and genSdkTxt turn an object's fields into text for the parameter tab. show
 * inflates the overlay into an activity by resource name. addRunLog may be called before show:
 * lines collect in the buffer and appear once the view exists.
 */
package com.jalrimex.slot.common.floatwin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrimex.slot.common.utils.ResUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 测试模式下的浮窗：参数日志和运行日志
 */
public class SlotFloatWindow {
	private static SlotFloatWindow instance;
	/**
	 * Never cleared, so the run tab shows every line since the process started.
	 */
	private final StringBuffer runLog = new StringBuffer();
	/**
	 * Null until show; later, the view from the most recent show call.
	 */
	private TextView runLogView;

	public static synchronized SlotFloatWindow getInstance() {
		if (instance == null) {
			instance = new SlotFloatWindow();
		}
		return instance;
	}

	public <T> String genGlobalTxt(Class<T> cls, T obj) {
		return genTxt("Global", cls, obj);
	}

	public <T> String genSdkTxt(Class<T> cls, T obj) {
		return genTxt("Sdk", cls, obj);
	}

	// 每个字段一行 name=value
	private <T> String genTxt(String title, Class<T> cls, T obj) {
		// Example: a field sdkId holding 3 under title "Sdk" gives "[Sdk]\nsdkId=3\n". Only fields
		// declared by cls itself are listed, not inherited ones, in getDeclaredFields order.
		StringBuilder sb = new StringBuilder("[").append(title).append("]\n");
		for (Field f : cls.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			// Needed to read private fields; a failed read is printed and that field is left out.
			f.setAccessible(true);
			try {
				sb.append(f.getName()).append('=').append(f.get(obj)).append('\n');
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 在 activity 上显示浮窗，须在主线程调用
	 */
	public void show(Activity activity, String preLog) {
		// Layout and ids are found by resource name through ResUtil. Inflating with a null parent
		// leaves the size to the wrap_content params given to addContentView.
		View view = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "slot_float_window"), null);
		final View layout = view.findViewById(ResUtil.getId(activity, "float_layout"));
		final View paramLog = view.findViewById(ResUtil.getId(activity, "paramLog_content"));
		final View runingLog = view.findViewById(ResUtil.getId(activity, "runingLog_content"));
		((TextView) view.findViewById(ResUtil.getId(activity, "tv_paramlog"))).setText(preLog);
		runLogView = view.findViewById(ResUtil.getId(activity, "tv_runinglog"));
		// Shows what was collected before show ran; later lines arrive through addRunLog.
		runLogView.setText(runLog);
		view.findViewById(ResUtil.getId(activity, "float_handle")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handle hides or shows the whole panel and stays visible itself.
				layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		view.findViewById(ResUtil.getId(activity, "btn_param_log")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two tab buttons are exclusive: each shows its own log and hides the other.
				paramLog.setVisibility(View.VISIBLE);
				runingLog.setVisibility(View.GONE);
			}
		});
		view.findViewById(ResUtil.getId(activity, "btn_runing_log")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paramLog.setVisibility(View.GONE);
				runingLog.setVisibility(View.VISIBLE);
			}
		});
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 追加一行运行日志，须在主线程调用
	 */
	public void addRunLog(String msg) {
		runLog.append(msg).append('\n');
		if (runLogView != null) {
			runLogView.setText(runLog);
		}
	}
}
