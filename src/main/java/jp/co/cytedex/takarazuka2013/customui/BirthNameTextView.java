/*
 * Text view that reflows slash-separated text to the current width each time its frame is set.
 * setFitTextSize first turns breaks written as "\n / " back into " / ". It then rebuilds the
 * string segment by segment, putting a newline before any " / segment" that would push the
 * measured width past the layout width, and sets the result as the text.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

public class BirthNameTextView extends TextSizeChangeLabel {

    /*
     * コンストラクタ
     */
    public BirthNameTextView(Context context) {
        super(context);
    }
    
    public BirthNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BirthNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
    	boolean ret = super.setFrame(l, t, r, b);
    	
    	// Reflows after each frame change, so the breaks follow the new width.
    	setFitTextSize();

    	return ret;
    }
    
    public void setFitTextSize() {
    	
    	// getLayout returns null before the first layout, so nothing is reflowed then.
    	if (this.getLayout() != null) {
    		
    		
    		Layout layout = this.getLayout();
    		
    		float layoutWidth = layout.getWidth();
    		
    		// Undoing earlier breaks lets repeated calls start from the flat text.
    		String string = getText().toString().replace("\n / ", " / ");
    		
    		String[] values = string.split(" / ");
    		
    		StringBuilder builder = null;
    		
    		if (values.length > 0) {
    			builder = new StringBuilder(values[0]);
    			for (int i = 1; i < values.length; i++) {
    				String additional = String.format(" / %s", values[i]);
    				float addFloat = Layout.getDesiredWidth(builder.toString()+additional, layout.getPaint());
    				
    				
    				// Example: if "A / B" fits but "A / B / C" does not, the result is "A / B\n /
    				// C".
    				if (addFloat > layoutWidth) {
    					builder.append("\n");
    				}
    				
    				builder.append(additional);
    			}
    		}
    		
    		if (builder != null) {
    			this.setText(builder.toString());
    			invalidate();
    		}
    	}
    }
}
