package common.util;

import android.widget.ImageView;

/**
 * 画像リソースの解放
 */
public class UtilRelease {

    /**
     * ImageViewが表示中の画像を外す。画像はキャッシュやリソースと共有されうるため recycle はしない
     * @param imageView 対象(nullは無視)
     */
    public static void releaseBmp(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
