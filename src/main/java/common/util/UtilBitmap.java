/*
 * Decodes Android bitmaps from a buffered stream, a resource ID, an asset path or a file path. The
 * stream, resource and asset loaders catch OutOfMemoryError, raise inSampleSize in the Options and
 * call themselves again, so each retry decodes a smaller image. A caller's Options object is
 * changed in place by these retries. The file loader reads the image bounds first, picks a
 * power-of-two sample size from the requested display size, and then decodes once.
 */
package common.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

public class UtilBitmap {

    /*インストリームからBMP作成 実装*/
    public static Bitmap createBmpFromInputStream(BufferedInputStream bInputStream, Options bmpOpt) {
        // Stays null when the stream is null or when a retry after reset fails, so callers must
        // handle a null bitmap.
        Bitmap bmp = null;

        if (bInputStream == null) {
            return bmp;
        }

        if(bInputStream.markSupported()){
            // The mark lets the catch block rewind to the start after a failed decode. If the
            // decoder has read past the 500000-byte limit, reset can throw IOException, which is
            // printed, and null is returned.
            bInputStream.mark(500000);
        }
        System.gc(); // ガベージコレクション

        try {
            if (bmpOpt != null) {
                bmp = BitmapFactory.decodeStream(bInputStream, null, bmpOpt );
            } else {
                bmp = BitmapFactory.decodeStream(bInputStream);
            }
            // Reached only after a decode that did not run out of memory. On that path the stream
            // stays open for reset, and the recursive call closes it.
            bInputStream.close();

        } catch (OutOfMemoryError e) {
            System.gc(); // ガベージコレクション
            DebugLog.e(e.getMessage());
            // Doubling from at least 1 turns a sample size of 0 or 1 into 2 and 2 into 4, halving
            // each dimension again on every retry.
            if (bmpOpt != null) {
                // 既にインスタンスがある場合は 設定値を変更　
                bmpOpt.inSampleSize = Math.max(bmpOpt.inSampleSize, 1) * 2;
            } else {
                // オプションが無い場合新しく生成
                bmpOpt = new Options();
                bmpOpt.inSampleSize = 2; // 2分の1画像を読み込み
            }
            try {
                bInputStream.reset();
                bmp = createBmpFromInputStream( bInputStream, bmpOpt);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }
    
    /*ResourceIDからBMP作成 実装*/
    public static Bitmap createBmpFromRes(Resources res, int resId, Options bmpOpt) {
    	Bitmap bmp = null;
    	try {
			if (res != null) {
				if (bmpOpt != null) {
					bmp = BitmapFactory.decodeResource( res, resId, bmpOpt );
				} else {
					bmp = BitmapFactory.decodeResource( res, resId );
				}
			} else {
				// A null Resources gives null without decoding.
				return null;
			}
		} catch (OutOfMemoryError e) {
			if (bmpOpt != null) {
				// 既にインスタンスがある場合は 設定値を変更　
				bmpOpt.inSampleSize = Math.max(bmpOpt.inSampleSize, 1) * 2;
			} else {
				// オプションが無い場合新しく生成
				bmpOpt = new Options();
				bmpOpt.inSampleSize = 2; // 2分の1画像を読み込み
			}
			// Retries the same resource ID with the enlarged sample size.
			bmp = createBmpFromRes(res, resId, bmpOpt );
		}
    	return bmp;
    }
    /*アセットファイルからBMP作成 実装*/
    public static Bitmap createBmpFromAsset(Resources res, String fullPath, Options bmpOpt) {
        Bitmap bmp = null;
        if(fullPath != null){
        	try {
        		// Assetsからデータを取得
				AssetManager assetMgr = res.getAssets();
				// res must be non-null here; only the path is checked for null.
				InputStream is = assetMgr.open(fullPath);
				try {
					// The empty Rect is passed as decodeStream's padding output argument.
					if (bmpOpt != null) {
						// 読み込み範囲の指定など
						bmp = BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), bmpOpt );
					} else {
						bmp = BitmapFactory.decodeStream(is);
					}
				} finally {
					// The finally block closes the stream even when decoding throws
					// OutOfMemoryError, so the retry below reopens the asset.
					is.close();
				}
			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
				// An IOException, such as a missing asset, is swallowed and null is returned. Here
				// the sample size grows by one instead of doubling, so 2 becomes 3.
				if(bmpOpt!=null){
					bmpOpt.inSampleSize++;
				} else {
					bmpOpt = new Options();
					bmpOpt.inSampleSize = 2;
				}
				return createBmpFromAsset(res, fullPath, bmpOpt);
			}
        }
        return bmp;
    }

    /**
     * SDカート内の画像ファイルを指定した画像サイズに合わせて読み込み、返却する。
     *
     * @param filename  読み込むBitmapファイルパス
     * @param reqWidth  表示域幅
     * @param reqHeight 表示域高さ
     * @return Bitmap オブジェクト
     */
    public static Bitmap createBitmapFromPath(String filename, int reqWidth, int reqHeight) {
        // Stays 1, a full-size decode, when either requested dimension is zero or negative.
        int inSampleSize = 1;
        Options options = new Options();

        int bmpWidth;
        int bmpHeight;
        int dispSize   = 0;
        int bmpSize    = 0;

        if (reqWidth > 0 
                && reqHeight > 0) {
            // 画像サイズ取得
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            BitmapFactory.decodeFile(filename, options);
            bmpWidth  = options.outWidth;
            bmpHeight = options.outHeight;

            // サイズ以下の場合はそのまま読み込み
            if (bmpWidth < reqWidth 
                || bmpHeight < reqHeight) {
                // An image smaller than the request in either dimension is decoded at full size
                // with default options.
                return BitmapFactory.decodeFile(filename);
            }

            // 指定サイズに最も近い倍率で取得するための計算
            if ((float)reqWidth / bmpWidth > (float)reqHeight / bmpHeight) {
                // The dimension with the larger requested-to-actual ratio needs the least
                // shrinking and controls the sample size. For a 4000x1000 image and an 800x600
                // request, the ratios are 0.2 and 0.6, so height wins with bmpSize 1000 and
                // dispSize 600.
                bmpSize  = bmpWidth;
                dispSize = reqWidth;
            } else {
                bmpSize  = bmpHeight;
                dispSize = reqHeight;
            }
            // 表示域以下になる最小の倍率を求め、その1段手前の倍率を使う
            int sampleSize = 1;
            int scaledSize = bmpSize;
            // Doubles until the scaled side is at or below dispSize, then steps back one power of
            // two so the decoded side stays at least as large as requested. For bmpSize 3000 and
            // dispSize 600, the sizes go 1500, 750, 375, ending at 8, so inSampleSize is 4 and the
            // side decodes to 750.
            while (scaledSize > dispSize) {
                sampleSize *= 2;
                scaledSize = bmpSize / sampleSize;
            }
            inSampleSize = sampleSize != 1 ? sampleSize / 2 : sampleSize;
        }

        // Must be cleared before the real decode, or decodeFile would again fill in only the
        // bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize       = inSampleSize;
        
        return BitmapFactory.decodeFile(filename, options);
    }

}
