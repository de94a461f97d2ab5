/*
 * Lazily created singleton that keeps the caller's Activity for AsyncTaskProxy and starts the
 * check. getInstance has no locking.
 */
package com.pelnemex.tp.pkgcheck.mgr;

import android.app.Activity;

import com.pelnemex.tp.pkgcheck.face.ICheckResult;

public class TpPkgCheckMgr {

	private static TpPkgCheckMgr instance=null;
	
	public static TpPkgCheckMgr getInstance(){
		
		if(instance==null){
			instance=new TpPkgCheckMgr();
		}
		return instance;
	}
	
	private Activity ctx;

	public void initTpPkgCheck(Activity ctx,final int gameId,final int chId,final ICheckResult checkResult){
		// This must be stored before initSdk runs, because its task reads the Activity back
		// through getCtx.
		this.ctx=ctx;
		
		AsyncTaskProxy.initSdk(gameId, chId, checkResult);
	}
	
	public Activity getCtx() {
		return ctx;
	}

	public void setCtx(Activity ctx) {
		this.ctx = ctx;
	}
	
	
}
