/*
 * Shows a stack of full-screen images in one FrameLayout and cycles through them with alpha fades
 * driven by a main-thread Handler. The constructor reads the screen size, then loads numbered JPEG
 * files from external storage or the app data directory. If there are none, it loads numbered
 * drawable resources instead, and every bitmap is stretched to the exact screen size.
 * setImageViews adds each view; only with two or more views are the per-view fade animations built
 * and the self-reposting loop started. Attaching to a window restarts the loop and detaching
 * cancels it.
 */
package com.zentavo.open;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义图片自动切换控件，以淡入淡出方式轮流显示背景图
 */
public class SwitchView extends FrameLayout {
    private Context mContext;
    private List<ImageView> imageViews = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<Animation> outAnim;//消失的动画
    private List<Animation> inAnim;//显示的动画
    /**
     * Ticks since the first display; the loop's current position is count % size.
     */
    private int count = 0;//已切换的次数

    private long time = 5000;//切换图片的频率时间
    private long aniTime = 1500;//动画的时间
    /**
     * Zero duration, used for the instant first display and when switch animation is turned off.
     */
    private long noAniTime = 0;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        }

        int i = 0;

        Bitmap bmp = null;
        // Files are read from index 0 upward and loading stops at the first missing one, so a gap
        // hides every later image.
        while ((bmp = getNewVersionBg(i)) != null) {
            imageViews.add(getImageView(picture(bmp)));
            i++;
        }

        if(imageViews.size() == 0)
        {
            // Used only when no file was found: the unnumbered resource first, then "_1", "_2" and
            // so on until a name does not resolve.
            int resId = context.getResources().getIdentifier("lebian_main_background_normal", "drawable",context.getPackageName());
            if(resId > 0)
                imageViews.add(getImageView(picture(resId)));

            i= 0;
            while((resId = context.getResources().getIdentifier("lebian_main_background_normal_"+(i+1), "drawable",context.getPackageName())) > 0)
            {
                imageViews.add(getImageView(picture(resId)));
                i++;
            }
        }

        setImageViews(imageViews);
    }

    public void setImageViews(List<ImageView> imageViews) {
        this.imageViews = imageViews;
        for (int i = 0; i < imageViews.size(); i++) {
            // Later children draw above earlier ones, so the last view in the list starts on top.
            LayoutParams params = new LayoutParams(screenWidth, screenHeight);
            addView(imageViews.get(i), params);
        }

        // With zero or one image nothing animates and outAnim stays null, which onAttachedToWindow
        // relies on.
        if (imageViews.size() > 1) {
            createAnim();
            startAnim();
        }
    }

    /**
     * 创建切换动画
     */
    private void createAnim() {
        outAnim = new ArrayList<>();
        inAnim = new ArrayList<>();
        // Each view gets its own out and in animation at the same index; fillAfter keeps the end
        // alpha, so a faded-out view stays transparent until its fade-in runs.
        for (int i = 0; i < imageViews.size(); i++) {
            Animation out = createOutAwayAnim();
            out.setFillAfter(true);
            outAnim.add(out);

            Animation in = createOutNearAnim();
            in.setFillAfter(true);
            inAnim.add(in);
        }
    }

    /**
     * 是否已完成首次显示
     */
    private boolean firstShown = false;

    /**
     * 开始循环切换图片
     */
    private void startAnim() {
        final int size = imageViews.size();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Trace with size 3: the first run shows view 2 instantly. Ticks at count 0, 1 and
                // 2 then fade out view 2, fade out view 1, and fade out view 0 while fading in
                // view 2. From count 3 on, each tick fades one view out and the one below in (2→1,
                // 1→0), wrapping 0→2 again.
                int index = count % size;

                if(!firstShown) {
                    Animation anim = new AlphaAnimation(0,1);
                    anim.setDuration(noAniTime);
                    anim.setFillAfter(true);
                    ImageView iv = imageViews.get(size - 1 - index);
                    iv.startAnimation(anim);
                } else {
                    // In the first pass the lower views are still fully opaque, so fading out the
                    // current top one is enough to reveal the next.
                    if (count < size) {
                        // Wrap-around: the bottom view fades out and the top view, left
                        // transparent, fades back in.
                        if (index == size - 1) {
                            ImageView iv = imageViews.get(0);
                            iv.startAnimation(outAnim.get(0));
                            ImageView iv2 = imageViews.get(size - 1);
                            iv2.startAnimation(inAnim.get(size - 1));
                        } else {
                            ImageView iv = imageViews.get(size - 1 - index);
                            iv.startAnimation(outAnim.get(size - 1 - index));
                        }
                    } else {
                        // In later passes every lower view was left transparent by its earlier
                        // fade-out, so the next one must be faded in explicitly.
                        if (index == size - 1) {
                            ImageView iv = imageViews.get(0);
                            iv.startAnimation(outAnim.get(0));
                            ImageView iv2 = imageViews.get(size - 1);
                            iv2.startAnimation(inAnim.get(size - 1));
                        } else {
                            ImageView iv = imageViews.get(size - 1 - index);
                            iv.startAnimation(outAnim.get(size - 1 - index));
                            ImageView iv2 = imageViews.get(size - 2 - index);
                            iv2.startAnimation(inAnim.get(size - 2 - index));
                        }
                    }
                }

                // The first run leaves count at 0, so the first animated tick also starts at index
                // 0.
                if(firstShown) {
                    count = count + 1;
                } else {
                    count = 0;
                    firstShown = true;
                }

                // Reposts the same Runnable every 5000 ms; the 1500 ms fade fits inside the
                // interval.
                handler.postDelayed(this, time);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新显示时继续切换
        if (outAnim != null) {
            // Clears any pending tick first so two loops never run at once; count and firstShown
            // are kept, so cycling resumes where it stopped.
            handler.removeCallbacksAndMessages(null);
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 移除后停止切换，不再持有本控件
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private int screenWidth, screenHeight;
    /**
     * 淡出动画
     */
    public Animation createOutAwayAnim() {
        AnimationSet set = new AnimationSet(false);
        Animation alpha = new AlphaAnimation(1, 0);
        // When GlobalSettings turns switch animation off, the duration is 0 and the change is
        // instant.
        if(GlobalSettings.USE_ANIMAL_WHEN_SWITCH_VIEW) {
            alpha.setDuration(aniTime);
        } else {
            alpha.setDuration(noAniTime);
        }
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(alpha);
        return set;
    }

    /**
     * 淡入动画
     */
    public Animation createOutNearAnim() {
        AnimationSet set = new AnimationSet(false);
        Animation alpha = new AlphaAnimation(0, 1);
        if(GlobalSettings.USE_ANIMAL_WHEN_SWITCH_VIEW) {
            alpha.setDuration(aniTime);
        } else {
            alpha.setDuration(noAniTime);
        }
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(alpha);
        return set;
    }

    /**
     * 获到图片指定的ImageView
     */
    private ImageView getImageView(Bitmap bitmap) {
        ImageView iv = new ImageView(mContext);
        iv.setImageBitmap(bitmap);
        return iv;
    }

    /**
     * 获取默认背景图片 设置高度和宽度
     */
    public Bitmap picture(int id) {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), id);
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) screenWidth) / bmWidth;
        float scaleHeight = ((float) screenHeight) / bmHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
    }

    /**
     * 获取指定图片的背景
     */
    public Bitmap picture(Bitmap bitmap) {
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) screenWidth) / bmWidth;
        float scaleHeight = ((float) screenHeight) / bmHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, matrix,
                true);
    }

    /**
     * 获得新版本更新的背景图
     */
    private Bitmap getNewVersionBg(int position) {
        // The external path is tried first; the app data directory is used only when the external
        // file for this index does not exist.
        String filePath = Environment.getExternalStorageDirectory().toString()
                + "/Android/obb/" + mContext.getPackageName() + "/lebian/";
        String defaultPath = mContext.getApplicationInfo().dataDir + "/lebian/";
        File newFile = new File(filePath + "lebian_main_background_normal_"+position + ".jpg");
        // 优先读取外部存储，不存在时读取应用内部路径
        if (!newFile.exists()) {
            filePath = defaultPath;
        }

        File newFilePath = new File(filePath + "lebian_main_background_normal_"+position + ".jpg");
        Bitmap mBitmap = null;
        // Returns null when neither file exists or decoding fails, which ends the constructor's
        // loading loop.
        if (newFilePath.exists()) {
            mBitmap = BitmapFactory.decodeFile(filePath + "lebian_main_background_normal_"+position + ".jpg");
        }

        return mBitmap;
    }
}
