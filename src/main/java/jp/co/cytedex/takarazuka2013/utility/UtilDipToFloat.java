/*
 * Converts a dp value to pixels by multiplying it by the display's scaledDensity, which also
 * follows the user's font scale.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;

import java.math.BigDecimal;

public class UtilDipToFloat
{
    public static float convert(Context context, float dp)
    {
        BigDecimal dpBigDecimal = new BigDecimal(dp);
        BigDecimal siteBigDecimal = new BigDecimal(context.getResources().getDisplayMetrics().scaledDensity);

        return dpBigDecimal.multiply(siteBigDecimal).floatValue();
    }

}
