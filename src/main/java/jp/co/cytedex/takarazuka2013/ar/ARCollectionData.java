/*
 * Holds one AR collection entry: a tracking ID, collection number, file name, card flag, a sample
 * flag, and an inclusive start and end date kept as separate year, month and day ints. isValidData
 * checks whether a given day falls in that range by running the two private comparisons, start
 * first and then end, and both must pass. The constructor does not set the sample flag, so it
 * stays false until setSample is called.
 */
package jp.co.cytedex.takarazuka2013.ar;

public class ARCollectionData
{
	private String trackingID;
	private int collectionNo;
	private boolean isCard;
	private String fileName;
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;

	private boolean isSample;

	public ARCollectionData(String inTrackingID, int inCollectionNo, String inFileName, boolean inIsCard,
			int inStartYear, int inStartMonth, int inStartDay, int inEndYear, int inEndMonth, int inEndDay)
	{
		trackingID = inTrackingID;
		collectionNo = inCollectionNo;
		isCard = inIsCard;
		fileName = inFileName;
		startYear = inStartYear;
		startMonth = inStartMonth;
		startDay = inStartDay;
		endYear = inEndYear;
		endMonth = inEndMonth;
		endDay = inEndDay;
	}

	public String getTrackingID() {
		return trackingID;
	}

	public void setTrackingID(String trackingID) {
		this.trackingID = trackingID;
	}

	public int getCollectionNo() {
		return collectionNo;
	}

	public void setCollectionNo(int collectionNo) {
		this.collectionNo = collectionNo;
	}

	public boolean isCard() {
		return isCard;
	}

	public void setCard(boolean isCard) {
		this.isCard = isCard;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public int getStartDay() {
		return startDay;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public int getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}

	public int getEndDay() {
		return endDay;
	}

	public void setEndDay(int endDay) {
		this.endDay = endDay;
	}

	/**
	 * Compares the start with the given day field by field, year first, and decides at the first
	 * field that differs, so an equal date counts as started. For example, startYear equal to
	 * currentYear with startMonth 5 and currentMonth 4 returns false without looking at days.
	 */
	private boolean isValidStart(int currentYear, int currentMonth, int currentDay) {
		if (startYear < currentYear) {
			return true;
		} else if (startYear > currentYear) {
			return false;
		} else {
			if (startMonth < currentMonth) {
				return true;
			} else if (startMonth > currentMonth) {
				return false;
			} else {
				if (startDay <= currentDay) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Mirrors isValidStart with the comparisons reversed, so the end day itself is still valid:
	 * with equal year and month, endDay 30 passes against currentDay 30 and fails against 31.
	 */
	private boolean isValidEnd(int currentYear, int currentMonth, int currentDay) {
		if (endYear > currentYear) {
			return true;
		} else if (endYear < currentYear) {
			return false;
		} else {
			if (endMonth > currentMonth) {
				return true;
			} else if (endMonth < currentMonth) {
				return false;
			} else {
				if (endDay >= currentDay) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Months are compared as 1-based numbers, matching how ARCollectionManager builds the current
	 * date; the fields are only compared numerically and are never checked as real calendar days.
	 */
	public boolean isValidData(int currentYear, int currentMonth, int currentDay) {
		if (!isValidStart(currentYear, currentMonth, currentDay)) {
			return false;
		}
		if (!isValidEnd(currentYear, currentMonth, currentDay)) {
			return false;
		}
		return true;
	}

	public boolean isSample() {
		return isSample;
	}

	public void setSample(boolean isSample) {
		this.isSample = isSample;
	}
}
