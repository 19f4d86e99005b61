/*
 * Returns a uniform integer from minnum to maxnum inclusive; 3 and 5 give floor(3 + 3r) with r in
 * [0,1), so 3, 4 or 5.
 */
package jp.co.telvivio.android.common;

public class UtilGetRandNumWithRange {

    /**
     * minnum～maxnumの範囲のランダムな整数値を返す
     */
    static public int getVal(int minnum, int maxnum) {
        double appear = (minnum + (maxnum - minnum + 1) * Math.random());
        return (int)Math.floor(appear);
    }
}
