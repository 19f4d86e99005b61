/*
 * Card collection detail screen built on the paging base. Each page is one entry of the card list
 * held by DataManager's shared instance, starting at the index and for the team given in the
 * Intent extras. updateView tags a cell's ImageView with the card's file name and asks the
 * ImageFetcher for the card image from the server, sized to the screen but at most 720 by 1280.
 * When the fetcher reports a load not served from its cache, its listener decodes the asset
 * card/<name>.jpg named by that tag and sets it on the view. The caption is split into body text
 * and one link.
 */
package jp.co.welmedex.Scheduler;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import common.util.UtilBitmap;
import common.util.UtilRelease;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import jp.co.cytedex.takarazuka2013.database.Consts;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCardData;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;

/**
 *  マイカード詳細画面
 */
public class CardDetailActivity extends CardCoverDetailBaseActivity {
    
    //Activityタグ
    public static final String dIntentTagTeamNo = "CoverDetailActivity_IntentTag_TeamNumber";
    public static final String dIntentTagCurNo = "CoverDetailActivity_IntentTag_CurrentNumber";
    public static final String dIntentTagMaxNo = "CoverDetailActivity_IntentTag_MaxNumber";
    
    //マイカードリスト
    private List<MyCardData> mMyCardDatas = null;
    
    //チームNo
    private int mTeamNo = 0;
    
    //画像ローダ
    private ImageFetcher mImageFetcher = null;
    
    /**
     * ページ毎のデータ設定
     */
    @Override
    public void onInitData() {
        Intent intent = this.getIntent();
        if ( intent != null )
        {
            Bundle bundle = intent.getExtras();
            if ( bundle != null )
            {
                // Team defaults to 1 and the starting page to dMinPage (0) when the extras lack
                // them.
                this.mTeamNo = bundle.getInt( CardDetailActivity.dIntentTagTeamNo, 1 );
                this.mCurrentPageNo = bundle.getInt( CardDetailActivity.dIntentTagCurNo, dMinPage );
            }
        }
        
        // The shared list is referenced, not copied; e.g. 12 cards give mMaxPage 11, while a null
        // list leaves mMaxPage at 0.
        mMyCardDatas = DataManager.sharedInstance().mMyCardDatas;
        if ( mMyCardDatas != null )
        {
            mMaxPage = mMyCardDatas.size() - 1;
        }
    }
    
    /**
     * サブクラス用レイアウトID
     */
    @Override
    public int setLayoutID() {
        return R.layout.card_detail;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate posts the first draw, which runs only after this method returns, so
        // mImageFetcher is set before updateView first uses it.
        super.onCreate( savedInstanceState );
        
        //画像ローダ
        mImageFetcher = Utils.getImageFetcher( this );
        mImageFetcher.setOnImageFetcherListener( new ImageFetcher.OnImageFetcherListener() {
            @Override
            public void onLoadImage(ImageFetcher loader, ImageView imageView,
                    boolean isCached) {
                // Cached results are left as loaded; for other loads, the tag set in updateView
                // names the asset to decode.
                if ( imageView != null && isCached == false )
                {
                    String cardFileName = (String)imageView.getTag();
                    if ( cardFileName != null )
                    {
                        // Default decode options, so the asset is decoded at full size; nothing is
                        // set if decoding returns null.
                        BitmapFactory.Options ops = new BitmapFactory.Options();
                        Bitmap bmp = 
                                UtilBitmap.createBmpFromAsset( 
                                        CardDetailActivity.this.getResources(), String.format("card/%s.jpg", cardFileName), ops );
                        if ( bmp != null )
                        {
                            imageView.setImageBitmap( bmp );
                        }
                    }
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // Releases the bitmaps in all three flipper cells, whichever pages they last showed.
        for ( int cellID : this.dCellViewIDs )
        {
            View cellView = this.findViewById( cellID );
            if ( cellView != null )
            {
                ImageView imageView = (ImageView)cellView.findViewById( R.id.CellIV );
                if ( imageView != null )
                {
                    UtilRelease.releaseBmp( imageView );
                }
            }
        }
        
        //画像ローダ
        if ( mImageFetcher != null )
        {
            mImageFetcher.setOnImageFetcherListener( null );
            mImageFetcher = null;
        }
        
        System.gc();
        
        super.onDestroy();
    }
    
    /**
     *  ビュー破棄
     *  @param pageNo ページ番号
     */
    @Override
    public void releaseView( int pageNo ) {
        super.releaseView( pageNo );
        
        // Pages outside 0 to mMaxPage are ignored, which covers the base class asking for page -1
        // or mMaxPage + 1.
        if ( pageNo >= 0 && pageNo <= this.mMaxPage )
        {
            final int viewIndex = this.dCellViewIDs[ pageNo % this.dCellViewIDs.length ];
            View view = this.findViewById( viewIndex );
            if ( view != null )
            {
                ImageView IV = (ImageView)view.findViewById( R.id.CellIV );
            }

            System.runFinalization();
            System.gc();
        }
    }
    
    /**
     *  ビュー更新
     *  @param pageNo ページ番号
     */
    @Override
    public void updateView( int pageNo ) {
        super.updateView( pageNo );
        
        // Out-of-range pages are skipped; with a null list, page 0 is still in range, gets null
        // data and shows the no-data image.
        if ( pageNo >= 0 && pageNo <= mMaxPage )
        {
            MyCardData data = this.getMyCardData( pageNo );
            final int viewIndex = this.dCellViewIDs[ pageNo % this.dCellViewIDs.length ];
            View view = this.findViewById( viewIndex );
            if ( view != null )
            {
                ImageView IV = (ImageView)view.findViewById( R.id.CellIV );
                if ( IV != null )
                {
                    System.gc();
                    if ( data != null )
                    {
                        int cardID = data.cardID;
                        int teamNo = data.cardData.teamID;
                        int dispNo = data.cardData.dispNo;
                        String cardFileName = data.cardData.fileName;
                        
                        //画像サイズ指定
                        DisplayMetrics metrics = new DisplayMetrics();
                        this.getWindowManager().getDefaultDisplay().getMetrics( metrics );
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        
                        //画像サイズが大きければ縮小
                        if ( width > 720 )
                        {
                            width = 720;
                        }
                        if ( height > 1280 )
                        {
                            height = 1280;
                        }
                        
                        //画像メンバにアセット名設定
                        IV.setTag( cardFileName );
                        //サーバ画像取得
                        final String SERVER_DOMAIN = "http://api.app-service.example:18080/Service.asmx";
                        // The request carries the card's ID as its no parameter; e.g. card 37
                        // gives no=37.
                        final String imgURL = String.format( "%s/getCollectionImage?no=%d&kind=2&thum=0", SERVER_DOMAIN, cardID );
                        if ( this.mImageFetcher != null )
                        {
                            mImageFetcher.loadImage( imgURL, IV, 0, width, height, false );
                        }
                    }
                    else //データ無し
                    {
                        IV.setImageResource( R.drawable.card_nodata );
                    }
                }
            }
        }
    }
    
    
    /**
     *  ページ更新
     */
    @Override
    public void updateTitle()
    {
        super.updateTitle();
        
        TextView headerTV = (TextView)findViewById( R.id.headerTitle );
        if ( headerTV != null )
        {
            try
            {
                // Shows the team name and then a 1-based position, e.g. index 2 of 12 cards reads
                // 3/12; any exception leaves the header text unchanged.
                String title = String.format( "%s - %d/%d", 
                        Consts.ConvertTeamNameForCover( DataManager.sharedInstance().getTeamName( mTeamNo )),
                        this.mCurrentPageNo + 1, this.mMaxPage + 1 );
                headerTV.setText( title );
            }
            catch ( Exception ex )
            {
                ex.getStackTrace();
            }
        }
    }
    
    @Override
    public void updateCaption()
    {
        // card is null when the index is past the list's end or the list is null; the title and
        // caption then become empty.
        MyCardData card = this.getMyCardData( mCurrentPageNo );
        
        //アイコン設定
        final ImageView iconIV = (ImageView)findViewById( R.id.IconIV );
        if ( iconIV != null )
        {
            AssetManager am = getResources().getAssets();
            // The icon asset name comes from the team data's no field; try-with-resources closes
            // the stream, and a missing asset or any other failure hides the icon.
            try ( InputStream is = am.open(
                                String.format( "stamp/ico%d_for_stamp.png", 
                                        DataManager.sharedInstance().getTeamData( mTeamNo ).no )
                                ) )
            {
                Bitmap bmp = BitmapFactory.decodeStream( is );
                iconIV.setImageBitmap( bmp );
                
                if ( bmp != null ) {
                    if ( bmp.isRecycled() ) {
                        bmp.recycle();                          
                    }
                }                
            } 
            catch( IOException ex ) {
                iconIV.setVisibility( View.GONE );
            } 
            catch( Exception ex ) {
                iconIV.setVisibility( View.GONE );
            }
        }
        
        TextView titleTV = (TextView)findViewById( R.id.TitleTV );
        if ( titleTV != null )
        {
            final String title = card == null? "": card.cardData == null? "": card.cardData.title;
            titleTV.setText( title );
        }
        TextView captionTV = (TextView)findViewById( R.id.CaptionTV );
        //リンクがあったら別表示する
        TextView linkTV = (TextView)findViewById( R.id.LinkTV );
        if ( captionTV != null )
        {
            final String allString = card == null? "": card.cardData == null? "": card.cardData.caption;
            String title = null;
            String url = null;
            
            // Lines starting with http become the link, the last one winning, and every other line
            // is rejoined with newlines; e.g. lines A, a link line and B give body A and B on two
            // lines plus that link.
            Scanner scan = new Scanner( allString );
            StringBuilder sb = new StringBuilder();
            while ( scan.hasNextLine() )
            {
                String line = scan.nextLine();
                if ( line.startsWith( "http" ))
                {
                    url = line;
                }
                else
                {
                    sb.append( line );
                    sb.append( "\n" );
                }
            }
            
            //最終の\n削除
            if ( sb.length() > 0 )
            {
                // Drops the newline appended after the last kept line; an empty caption leaves sb
                // empty and skips this.
                sb.deleteCharAt( sb.length() - 1 );
            }
            title = sb.toString();
            
            if ( linkTV != null )
            {
                // Without a link line, the link view is hidden; with one, LinkMovementMethod makes
                // the HTML anchor clickable.
                if ( url == null )
                {
                    linkTV.setVisibility( View.GONE );
                }
                else
                {
                    linkTV.setVisibility( View.VISIBLE );
                    linkTV.setMovementMethod( LinkMovementMethod.getInstance() );
                    linkTV.setText( Html.fromHtml( "<a href=\"" + url + "\">関連サイトを見る</a>" ));
                }
            }
   
            captionTV.setText( title );
        }
    }
    
    
    /**
     * マイカードデータ取得
     */
    private MyCardData getMyCardData( int idx )
    {
        // Returns null for a null list or an idx at or past its end.
        if ( this.mMyCardDatas != null && mMyCardDatas.size() > idx )
        {
            return this.mMyCardDatas.get( idx );
        }
        return null;
    }

    
    /********************************************************************/
    //Analytics送信
    /********************************************************************/
    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, so returning to this screen logs another view.
        AnalyticsUtil.sendView("CardDetailActivity", "カードコレクション詳細画面");
    }
    
    
    
}
