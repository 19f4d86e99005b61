/*
 * Keeps a fixed table of AR collection entries and picks the one that applies to a tracking ID on
 * the server's current date. getInstance builds the single manager lazily and fills the table on
 * that first call. getAvailableData handles the two sample IDs first by returning fresh entries
 * that span year 0 to 9999. For any other ID it needs a server calendar from DataManager, then
 * walks the table in insertion order for the first entry whose ID matches and whose date range
 * covers the current day.
 */
package jp.co.cytedex.takarazuka2013.ar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;

public class ARCollectionManager
{
	public final static String kTrackingID_2014_Sample = "aboutAR2";

	public final static String kTrackingID_2014_Icon = "Icon";

	/**
	 * IDs used in the table: Naka rows differ only in collection number, file and month range,
	 * while each card ID appears in two rows with separate date ranges.
	 */
	public final static String kTrackingID_2014_Naka = "Naka";
	public final static String kTrackingID_2014_Card1 = "S01";
	public final static String kTrackingID_2014_Card2 = "S02";
	public final static String kTrackingID_2014_Card3 = "S03";
	public final static String kTrackingID_2014_Card4 = "S04";
	public final static String kTrackingID_2014_Card5 = "S05";
	public final static String kTrackingID_2014_Card6 = "S06";
	public final static String kTrackingID_2014_Card7 = "S07";
	public final static String kTrackingID_2014_Card8 = "S08";
	public final static String kTrackingID_2014_Card9 = "S09";

	private static ARCollectionManager instance = null;

	/**
	 * The table is filled right after construction, so callers going through getInstance always
	 * see a populated list; calling setupARCollectionData again replaces the list with a new one.
	 */
	public static ARCollectionManager getInstance() {
		if (null == instance) {
			instance = new ARCollectionManager();
			instance.setupARCollectionData();
		}
		return instance;
	}

	private List<ARCollectionData> collectionDatas;

	/**
	 * Row order matters because getAvailableData returns the first match, so if two rows for one
	 * ID had overlapping ranges the earlier row would win. The two rows of each card ID share
	 * collection number and file name, so either range yields the same content.
	 */
	public void setupARCollectionData() {
		collectionDatas = new ArrayList<ARCollectionData>();
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 28, "sky_201311", false, 2013, 10, 1, 2013, 11, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 26, "snow_201312", false, 2013, 12, 1, 2013, 12, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 27, "star_201401", false, 2014, 1, 1, 2014, 1, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 24, "flower_201402", false, 2014, 2, 1, 2014, 2, 28));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 29, "senka_201403", false, 2014, 3, 1, 2014, 3, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 25, "moon_201404", false, 2014, 4, 1, 2014, 4, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 34, "sky_201405", false, 2014, 5, 1, 2014, 5, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 32, "snow_201406", false, 2014, 6, 1, 2014, 6, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 35, "senka_201407", false, 2014, 7, 1, 2014, 7, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 33, "star_201408", false, 2014, 8, 1, 2014, 8, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 30, "flower_201409", false, 2014, 9, 1, 2014, 9, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Naka, 31, "moon_201410", false, 2014, 10, 1, 2014, 10, 31));

		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card1, 73, "todoroki_201311", true, 2013, 10, 1, 2013, 11, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card1, 73, "todoroki_201311", true, 2014, 8, 1, 2014, 8, 10));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card2, 74, "ranju_201312", true, 2013, 12, 1, 2013, 12, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card2, 74, "ranju_201312", true, 2014, 8, 11, 2014, 8, 20));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card3, 75, "ryu_201401", true, 2014, 1, 1, 2014, 1, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card3, 75, "ryu_201401", true, 2014, 8, 21, 2014, 8, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card4, 76, "so_201402", true, 2014, 2, 1, 2014, 2, 28));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card4, 76, "so_201402", true, 2014, 9, 1, 2014, 9, 10));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card5, 77, "yuzuki_201403", true, 2014, 3, 1, 2014, 3, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card5, 77, "yuzuki_201403", true, 2014, 9, 11, 2014, 9, 20));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card6, 78, "ohki_201404", true, 2014, 4, 1, 2014, 4, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card6, 78, "ohki_201404", true, 2014, 9, 21, 2014, 9, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card7, 79, "asumi_201405", true, 2014, 5, 1, 2014, 5, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card7, 79, "asumi_201405", true, 2014, 10, 1, 2014, 10, 10));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card8, 80, "sagiri_201406", true, 2014, 6, 1, 2014, 6, 30));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card8, 80, "sagiri_201406", true, 2014, 10, 11, 2014, 10, 20));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card9, 81, "kurenai_201407", true, 2014, 7, 1, 2014, 7, 31));
		collectionDatas.add(new ARCollectionData(kTrackingID_2014_Card9, 81, "kurenai_201407", true, 2014, 10, 21, 2014, 10, 31));
	}

	/**
	 * IDs are matched with compareTo equal to zero, so they must match exactly, including case.
	 */
	public ARCollectionData getAvailableData(String trackingID) {
		ARCollectionData ret = null;

		if (trackingID == null) {
			return null;
		}

		// The icon and sample IDs need no server date: each call builds a new entry covering year
		// 0 through 9999, which isValidData accepts, and flags it as a sample.
		if (trackingID.compareTo(kTrackingID_2014_Icon) == 0) {
			ret = new ARCollectionData(kTrackingID_2014_Icon, 0, "sample", false, 0, 1, 1, 9999, 12, 31);
			ret.setSample(true);
			return ret;
		}

		if (trackingID.compareTo(kTrackingID_2014_Sample) == 0) {
			ret = new ARCollectionData(kTrackingID_2014_Sample, 0, "sky_201405", false, 0, 1, 1, 9999, 12, 31);
			ret.setSample(true);
			return ret;
		}

		// With no server calendar, or when DataManager's isLocalCal flag is set, every table ID
		// yields null instead of being checked against any date.
		if (null == DataManager.sharedInstance().getSeverCalendar()) {
			return null;
		}
		if (DataManager.sharedInstance().isLocalCal) {
			return null;
		}

		Calendar cal = DataManager.sharedInstance().getSeverCalendar();
		int currentYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to match the 1-based months stored in the
		// table.
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);

		// Linear scan, in which an unknown ID, or an ID with no row covering the current day,
		// leaves ret null.
		Iterator<ARCollectionData> i = collectionDatas.iterator(); 
		while (i.hasNext()) {
			ARCollectionData data = i.next();
			if (data.getTrackingID().compareTo(trackingID) == 0) {
				if (data.isValidData(currentYear, currentMonth, currentDay)) {
					ret = data;
					break;
				}
			}
		}
		return ret;
	}
}
