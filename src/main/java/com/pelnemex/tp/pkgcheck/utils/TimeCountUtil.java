/*
 * Shows a countdown on a TextView. Each tick displays the remaining whole seconds. At the end, the
 * view gets the text ResUtil returns for "tp_regetindentify" and becomes clickable again.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.pelnemex.tp.pkgcheck.mgr.TpPkgCheckMgr;

public class TimeCountUtil extends CountDownTimer {
    TextView changeView;

    /**
     * @param millisInFuture    倒计时的时间总长度
     * @param countDownInterval 倒计时间隔
     * @param changeView        倒计时改变的view
     */
    public TimeCountUtil(long millisInFuture, long countDownInterval, TextView changeView) {
        super(millisInFuture, countDownInterval);
        this.changeView = changeView;
    }

    @Override
    public void onFinish() {// 计时完毕调用
        changeView.setText(ResUtil.getStringId(TpPkgCheckMgr.getInstance().getCtx(),"tp_regetindentify"));
        changeView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程
        // Integer division truncates, so 59,999 ms left shows "(59)s".
        changeView.setText("重新发送"+"("+millisUntilFinished / 1000 + ")" + "s");
    }
}
