/*
 * Builds a stamp-card screen from database records and bundled icon images. initViews preloads the
 * icon bitmaps from assets, inflates the layout, reads the user's stamp records and sizes the
 * grid. drawStamp then rebuilds the grid as rows of five cells from that state. Each cell shows
 * its 1-based number, or a present marker on every seventh cell, plus the stamp icon and its date
 * when a record exists at that position. drawStamp relies on the lists that initViews fills; once
 * releaseData has nulled them, cells get neither icon nor date.
 */
package jp.co.cytedex.takarazuka2013.fragment.old;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.util.UtilRelease;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.fragment.ParentLayout;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.R;

public class StampFragment extends ParentLayout
{
    /**
     * Every cell whose 1-based position is a multiple of this value (7, 14, 21, ...) is drawn as a
     * present cell: its number is hidden and the present image is shown instead.
     */
    public final static int dPresentNum = 7;    //何個ごとにプレゼントか
    /**
     * Cells per grid row; it matches the five cell IDs used in drawStamp, and initViews uses it to
     * size mMaxCell.
     */
    private final int dMaxRow = 5;              //何列あるか

    /**
     * Total cells drawn. It starts at 20 (four rows), and initViews recomputes it from the record
     * count before drawStamp builds the rows.
     */
    private int mMaxCell = 20;                  //表のマス数

    /**
     * Stamp records in the order the database returns them; record k fills cell k + 1, and each
     * record's stampID picks its icon from mStampImgs.
     */
    private List<DatabaseObject.MyStampData> mStampDatas = null;
    /**
     * Icon bitmaps indexed by stampID - 1; an entry is null when its asset failed to open, which
     * keeps later indexes aligned.
     */
    private List<Bitmap> mStampImgs = null;

    /**
     * コンストラクタ
     */
    public StampFragment(Context context)
    {
        super(context);
    }
    public StampFragment(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public StampFragment(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * initViews
     */
    public void initViews()
    {
        super.initViews();

        AnalyticsUtil.sendView("StampFragment", "スタンプ画面");
        
        System.gc();

        mStampImgs = new ArrayList<Bitmap>();
        int[] stampNum = DatabaseManager.getInstance().getTeamStampNum();
        // Opens stamp/ico1_for_stamp.png, ico2..., one file per element of the count array except
        // the last, so list index i holds icon i + 1.
        for(int i = 0; i < stampNum.length - 1;   i++)
        {
            AssetManager am = getResources().getAssets();

            Bitmap bt = null;
            InputStream is = null;
            try
            {
                is = am.open(String.format("stamp/ico%d_for_stamp.png",i + 1));
                bt = BitmapFactory.decodeStream(is);

                mStampImgs.add(bt);
                if(bt != null && bt.isRecycled())
                {
                    bt.recycle();
                }
                bt = null;
            }
            catch (IOException e)
            {
                // The null placeholder keeps later icons at their own index; drawStamp then sets a
                // null bitmap for that stamp.
                mStampImgs.add(null);
            }
            finally
            {
                // The stream is closed on both the success and the failure path, and an error
                // while closing is ignored.
                if(is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                    is = null;
                }
            }
        }

        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.fragment_stamp, null, false);
        addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //タイトル設定
        TextView tv = (TextView)findViewById(R.id.HeaderTitleTV);
        if(tv != null)
        {
            tv.setText("スタンプ帳");
        }

        //メニューボタン
        View btnMenu = findViewById(R.id.MenuBtn);
        if(btnMenu != null)
        {
            btnMenu.setOnClickListener(clickListener);
        }

        //スタンプ登録
        if(!DataManager.sharedInstance().isPurchase(getContext()))
        {
            CustomToast.makeText(getActivity(), "スタンプ機能は有料コンテンツを定期購入するとご利用いただけます", 500).show();
        }
        mStampDatas = DatabaseManager.getInstance().selectMyStampData();

        //何マスでやり繰りするかが変わるよ
            //最低20マス
            //4行目以降まで使う場合は1行余分に確保
        int count = mStampDatas.size()-1;
        // Worked sizes: 15 records give count 14, 14 / 5 + 1 = 3 rows in use, so 20 cells; 16
        // records give 15 / 5 + 1 = 4, so 5 * 5 = 25 cells; 23 records give 5, so 30 cells. With
        // no records count is -1, and -1 / 5 truncates to 0, giving 20.
        int maxCount = count / dMaxRow + 1;
        if(maxCount >= 4)
        {
            mMaxCell = dMaxRow * (maxCount + 1);
        }
        else
        {
            mMaxCell = 20;
        }
    }

    /**
     * ReleaseData
     */
    public void releaseData()
    {
        ViewGroup vg = (ViewGroup)findViewById(R.id.scrollV);
        if(vg != null)
        {
            Drawable dra = vg.getBackground();
            if(dra != null)
            {
                // Clearing the drawable's callback before removing it means the drawable no longer
                // refers back to the scroll view.
                dra.setCallback(null);
                vg.setBackgroundDrawable(null);
            }
        }

        LinearLayout ll = (LinearLayout)findViewById(R.id.StampPaperV);
        if(ll != null)
        {
            // Only direct children that are ImageViews are passed to UtilRelease; any other child
            // is left as it is.
            for(int i = 0; i < ll.getChildCount();   i++)
            {
                View temp = ll.getChildAt(i);
                if(temp instanceof ImageView)
                {
                    UtilRelease.releaseBmp((ImageView)temp);
                }
            }
        }

        if(mStampImgs != null)
        {
            for(int i = 0; i < mStampImgs.size();   i++)
            {
                Bitmap bt = mStampImgs.get(i);
                // Null placeholders from failed asset loads are skipped, and already recycled
                // bitmaps are not recycled again.
                if(bt != null && !bt.isRecycled())
                {
                    bt.recycle();
                }
                bt = null;

                System.gc();
            }
            mStampImgs.clear();
            mStampImgs = null;
        }

        if(mStampDatas != null)
        {
            // Each record frees its own data before the list is emptied and dropped.
            for(DatabaseObject.MyStampData data : mStampDatas)
            {
                data.releaseData();
            }
            mStampDatas.clear();
            mStampDatas = null;
        }

        clickListener = null;

        super.releaseData();
        System.gc();
    }

    /**
     * reloadData
     */
    public void reloadData()
    {
        super.reloadData();
    }

    /**
     * drawStamp
     */
    public void drawStamp()
    {
        LinearLayout ll = (LinearLayout)findViewById(R.id.StampPaperV);
        if(ll != null)
        {
            // All existing rows are removed back to front, so the remaining indexes stay valid,
            // and repeated calls do not stack duplicate rows.
            for(int i = ll.getChildCount() - 1; i >= 0;   i--)
            {
                ll.removeViewAt(i);
            }

            int[] idArray = {R.id.StampCell1, R.id.StampCell2, R.id.StampCell3, R.id.StampCell4, R.id.StampCell5};
            int count = 0;
            // Row count is (mMaxCell - 1) / 5 + 1: 20 cells give 19 / 5 + 1 = 4 rows, and 25 give
            // 5. count runs across all rows, so each cell knows its overall position.
            for(int i = 0; i <= (mMaxCell-1) / idArray.length;   i++)
            {
                View stampLine = View.inflate(getContext(), R.layout.container_stamp, null);
                if(stampLine != null)
                {
                    for(int j = 0; j < idArray.length; j++)
                    {
                        View vContainer = stampLine.findViewById(idArray[j]);
                        if(vContainer == null)
                        {
                            continue;
                        }

                        TextView tv = (TextView)vContainer.findViewById(R.id.StampNumTV);
                        if(tv != null)
                        {
                            // Example: cell 7 (count 6) hides its number here and shows the
                            // present image below, while cell 8 shows the text 8.
                            if((count+1) % dPresentNum == 0)
                            {
                                tv.setVisibility(View.GONE);
                            }
                            else
                            {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(String.valueOf(count+1));
                            }
                        }

                        View v = vContainer.findViewById(R.id.StampPresentIV);
                        if(v != null)
                        {
                            //プレゼントマス
                            if((count+1) % dPresentNum == 0)
                            {
                                v.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                v.setVisibility(View.GONE);
                            }
                        }

                        ImageView iv = (ImageView)vContainer.findViewById(R.id.StampIV);
                        if(iv != null)
                        {
                            // A cell gets an icon only when a record exists at its position and
                            // mStampImgs has an entry for that record's stampID; for example
                            // stampID 3 uses mStampImgs.get(2), loaded from ico3_for_stamp.png.
                            if(mStampDatas != null && mStampDatas.size() > count)
                            {
                                iv.setVisibility(View.VISIBLE);

                                if(mStampImgs != null && mStampImgs.size() > mStampDatas.get(count).stampID-1)
                                {
                                    iv.setImageBitmap(mStampImgs.get(mStampDatas.get(count).stampID-1));
                                }
                                else
                                {
                                    iv.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                iv.setVisibility(View.GONE);
                            }
                        }

                        TextView tvDate = (TextView)vContainer.findViewById(R.id.StampDateTV);
                        if(tvDate != null)
                        {
                            if(mStampDatas != null && mStampDatas.size() > count)
                            {
                                tvDate.setVisibility(View.VISIBLE);

                                // Calendar.MONTH is zero-based, hence the + 1, so January prints
                                // as 01.
                                tvDate.setText(String.format("%04d/%02d/%02d", mStampDatas.get(count).getCal.get(Calendar.YEAR), mStampDatas.get(count).getCal.get(Calendar.MONTH)+1, mStampDatas.get(count).getCal.get(Calendar.DATE)));
                            }
                            else
                            {
                                tvDate.setVisibility(View.GONE);
                            }
                        }

                        count++;
                    }
                    ll.addView(stampLine);
                }
            }
        }

        //下までスクロールする
        ScrollView sv = (ScrollView)findViewById(R.id.scrollV);
        if(sv != null)
        {
            // The scroll is posted to the view's message queue, so it runs after the rows just
            // added have been laid out, and the newest stamps end up in view.
            sv.post(new Runnable()
            {
                public void run()
                {
                    ScrollView sv = (ScrollView)findViewById(R.id.scrollV);
                    if(sv != null)
                    {
                        sv.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    /**
     * Listener設定
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the menu button is handled; clicks from other views do nothing.
            switch(v.getId())
            {
                case R.id.MenuBtn:
                    menuBtnClicked(v);
                    break;
            }
        }
    };
}
