/*
 * Reads screen geometry and converts sizes between units for layout scaling. Reflected handles for
 * Display.getRotation and Display.getSize are looked up once when the class loads, and the
 * wrappers invoke them and convert every reflection failure into a RuntimeException.
 * getScreenWidthRatio uses the getSize wrapper with display metrics to turn the shorter screen
 * side into density-independent units. convertDipToFloat scales a dip value by screen density.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *　ディスプレイ ユーティリテイー
 * 
 * 
 */
public class DisplayUtility {

	public static final int DISPLAY_UTILTY_DEFAULT_WIDTH = 320;

	private static final int HONEYCOMB_MR2 = 13;

    /**
     * Reused as the empty argument list for the no-argument getRotation call, so no array is
     * allocated per call.
     */
    private static Object[] mEmptyObjectArray = new Object[0];
    private static Method mDisplay_getRotation = null;
    private static Method mDisplay_getSize = null;
    
	static {
		// The static block runs once per class load, so each wrapper call reuses the resolved
		// Method objects.
		initReflection();
	}

	private static void initReflection() {
		try {
	        Class displayClass = Display.class;
	        // If either lookup throws NoSuchMethodException, the fields still unset stay null.
	        mDisplay_getRotation = displayClass.getMethod("getRotation");
	        mDisplay_getSize  = displayClass.getMethod("getSize", Point.class);
	    } catch (NoSuchMethodException e) {
	    	// Ignore and assume this device does not have these methods.
	    }
	}
	
	/**
     * Wrapper for Display.getRotation() called via reflection
     */
    public static int getRotation(Display display) {
        try {
            Object retval = mDisplay_getRotation.invoke(display, mEmptyObjectArray);
            // getRotation returns an int, which reflection boxes; this cast unboxes it.
            return (Integer)retval;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("Reflected method failed!", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("Reflected method failed!", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("Reflected method failed!", e);
        } 
    }

    /**
     * Wrapper for Display.getSize() called via reflection
     */
    public static void getSize(Display display, Point size) {
        try {
            // getSize fills the caller's Point in place and returns nothing useful, so the result
            // of invoke is ignored.
            mDisplay_getSize.invoke(display, size);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException("Reflected method failed!", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("Reflected method failed!", e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("Reflected method failed!", e);
        } 
    }

    /**
     * デフォルトで基準とする画面の幅を基準とし指定画面に収まることができる幅の比率を返します
     * 画面の幅にあわせて自動的に拡大縮小するみたいな目的に使う
     * @param context
     * @param numberOfDispDefaultWidth デフォルトで基準とする画面の幅を基準とし、最終的に画面をいくつの基準の画面サイズにキープするかを指定する
     * @return weight
     */
    public static float getScreenWidthRatio(Context context, int numberOfDispDefaultWidth){
    	WindowManager windowManager  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
        	// When the window service is unavailable the method returns 1.0 before validating the
        	// argument, so a non-positive count is not rejected on that path.
        	return 1.0f;
        }
        Display consoleDisplay = windowManager.getDefaultDisplay();
        
        if(numberOfDispDefaultWidth <= 0){
        	throw new IllegalArgumentException();
        }

        int now_w;
        Point point = new Point();
        DisplayUtility.getSize(consoleDisplay, point);
        now_w = point.x;
        int now_h = point.y;
        // 一応縦持ちでも横持ちでも大丈夫なようにする
        if(now_w > now_h){
        	// 横持ちの場合は縦の幅を使う
        	now_w = now_h;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        consoleDisplay.getMetrics(displayMetrics);
        // Pixels divided by scaledDensity give dp, adjusted by the user's font scale, split into
        // numberOfDispDefaultWidth slots. For example, 720 px at scaledDensity 2.0 with 2 slots
        // gives 180.0.
        float ratio = now_w / displayMetrics.scaledDensity / numberOfDispDefaultWidth;

        return ratio;
    }
    
	/**
	 * DIPサイズをピクセルサイズに変換
	 * 
	 * @param dip
	 * @return ピクセルの実サイズ
	 */
	public static float convertDipToFloat(final Context inContext, final float dip) {

		float pScale = 1.0f;
		pScale = inContext.getResources().getDisplayMetrics().density;
		// The +0.5 lets a later int cast round to the nearest pixel: 10 dip at density 1.33 gives
		// 13.8, which casts to 13. The float returned here is not rounded.
		float pSize = (dip * pScale + 0.5f);
		return pSize;
	}
	
}
