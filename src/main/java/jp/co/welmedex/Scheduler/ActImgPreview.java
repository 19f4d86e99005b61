/*
 * Shows one image file in a pinch-zoom view. The path comes from the launching Intent's extras
 * under dIT_FilePath. An out-of-memory error while loading shows an error dialog that closes the
 * screen, and onDestroy releases the view.
 */
package jp.co.welmedex.Scheduler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import common.view.PinchImageView;

import jp.co.cytedex.takarazuka2013.utility.DialogUtility;

/**
 *  画像プレビュー画面
 */
public class ActImgPreview extends BaseFragmentActivity 
{
    //Activityタグ
    public static final String dIT_FilePath = "ImageFilePathIntentTag";
    
    
    /**
     * Kept as a field so onDestroy can release it; stays null if the layout has no previewIV.
     */
    private PinchImageView mPinchIV = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        Context context = this.getApplicationContext();
        View view = null;
        
        //全体ビュー生成
        view = View.inflate( context, R.layout.act_img_preview, null );
        this.setContentView( view );
        
        //Intentからデータ取得
        Intent intent = this.getIntent();
        String filePath = null;
        // A missing Intent, extras bundle or path leaves filePath null, and the view is then left
        // without an image.
        if ( intent != null )
        {
            Bundle bundle = intent.getExtras();
            if ( bundle != null )
            {
                filePath = bundle.getString( ActImgPreview.dIT_FilePath );
            }
        }
        
        //画像設定
        try
        {
            mPinchIV = (PinchImageView)view.findViewById( R.id.previewIV );
            if ( mPinchIV != null && filePath != null )
            {
                mPinchIV.setImageDrawable( filePath );
            }
        }
        catch ( OutOfMemoryError ex )
        {
            // Only OutOfMemoryError is caught here; the dialog's dismiss listener finishes the
            // activity, so the screen closes once the message is dismissed.
            DialogUtility.showSimpleDialog( this, "画像の読み込みに失敗しました。", 
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ActImgPreview.this.finish();
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        if ( mPinchIV != null )
        {
            // Releases the image held by the pinch view before the activity is destroyed; the null
            // check covers a layout without previewIV.
            mPinchIV.releaseView();
            mPinchIV = null;
        }
        
        super.onDestroy();
    }
    

}
