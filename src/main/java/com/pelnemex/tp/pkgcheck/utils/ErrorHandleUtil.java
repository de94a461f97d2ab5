/*
 * Turns a server reply's numeric error code into a short toast whose text comes from a string
 * resource looked up by name. One lazily created instance is shared, and handleError keeps no
 * state between calls.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelnemex.tp.pkgcheck.json.JsonBase;
import com.pelnemex.tp.pkgcheck.mgr.TpPkgCheckMgr;

public class ErrorHandleUtil {
	private static ErrorHandleUtil instance;
	private ErrorHandleUtil()
	{
		
	}
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static ErrorHandleUtil getInstance()
	{
		if(instance==null)
		{
			instance=new ErrorHandleUtil();
		}
		return instance;
	}
	/**
	 * 服务器返回错误码统一处理部分
	 * @param context
	 * @param reply
	 */
	public void handleError(Context context,JsonBase reply) {
		// Each listed code maps to one resource name, and a code not listed here shows nothing.
		// reply must not be null, or the getErrcode call throws.
		switch(reply.getErrcode()) {
		// Codes 10 through 24 are consecutive, and each has its own message; for example, code 13
		// shows the text of resource tp_password_invalid.
		case 10:
			// The resource ID is resolved by name against the manager's stored context, but the
			// text is read from the caller's context, so the ID must exist in that context's
			// resources. The lookup runs again on every call, with no caching.
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_username_in_used")), Toast.LENGTH_SHORT).show();
			break;
		case 11:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_username_not_exist")), Toast.LENGTH_SHORT).show();
			break;
		case 12:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_account_not_exist")), Toast.LENGTH_SHORT).show();
			break;
		case 13:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_password_invalid")), Toast.LENGTH_SHORT).show();
			break;
		case 14:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_password_new_invalid")), Toast.LENGTH_SHORT).show();
			break;
		case 15:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_password_old_invalid")), Toast.LENGTH_SHORT).show();
			break;
		case 16:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_account_format_err")), Toast.LENGTH_SHORT).show();
			break;
		case 17:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_password_format_err")), Toast.LENGTH_SHORT).show();
			break;
		case 18:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_password_new_format_err")), Toast.LENGTH_SHORT).show();
			break;
		case 19:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_password_old_format_err")), Toast.LENGTH_SHORT).show();
			break;
		case 20:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_ver_code_err")), Toast.LENGTH_SHORT).show();
			break;
		case 21:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_mobile_number_in_used")), Toast.LENGTH_SHORT).show();
			break;
		case 22:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_mobile_number_band_repeated")), Toast.LENGTH_SHORT).show();
			break;
		case 23:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_device_code_in_used")), Toast.LENGTH_SHORT).show();
			break;
		case 24:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_device_code_format_err")), Toast.LENGTH_SHORT).show();
			break;
		// Codes 100 and 101 both show the same network-error text.
		case 100:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_neterror")), Toast.LENGTH_SHORT).show();
			break;
		case 101:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_neterror")), Toast.LENGTH_SHORT).show();
			break;
		case 102:
			Toast.makeText(context, context.getResources().getString(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(), "tp_tokeninvalid")), Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
