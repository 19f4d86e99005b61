/*
 * Checks DatabaseManager against a database copied afresh from the app's asset before each test,
 * the update counter reset so init repeats first-run setup. Tests insert their own runs, details,
 * cards and periodicals through the manager's write methods and read them back through its select
 * methods, covering seeded ownership, user memos and their flags, stamps, repeated cards, schedule
 * days and periodical tables. tearDown releases the shared DataManager state.
 */
package jp.co.cytedex.takarazuka2013.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCardData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCoverData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PeriodicalData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTopData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.UserData;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preset and user databases through DatabaseManager, initialised as the app does. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private final DatabaseManager db = DatabaseManager.getInstance();
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The singletons outlive each test's app data, so every test starts as a fresh install.
		PreferenceManager.sharedManager().setDBUpdate(0);
		// With the counter at 0, init copies the asset over any earlier file, as the first test
		// confirms.
		db.init(context);
	}

	@After
	public void tearDown() {
		DataManager.sharedInstance().releaseAll();
	}

	@Test
	public void firstRunCopiesTheAssetAndOwnsTheFirstCardAndArtOfEachTeam() {
		// The database file exists where the platform keeps app databases.
		assertTrue(context.getDatabasePath("TakarazukaDB").isFile());
		// init leaves the counter at 5; resetting it to 0 below forces a second copy.
		assertEquals(5, PreferenceManager.sharedManager().getDBUpdate());
		assertEquals("専科", db.getTeamName(6));
		assertEquals(3, DataManager.sharedInstance().getRefillDatas().size());
		assertOwnsFirstOfEachTeam();

		// An update run copies the asset over the old file and seeds nothing twice.
		PreferenceManager.sharedManager().setDBUpdate(0);
		// A second init must not seed duplicate rows, so the same ownership check is repeated.
		db.init(context);
		assertOwnsFirstOfEachTeam();
	}

	/**
	 * Team IDs run 1 to 6; each team owns only its first card, numbered team * 100 + 1, and its
	 * first art, team * 100 + 51, so team 3 holds card 301 and art 351.
	 */
	private void assertOwnsFirstOfEachTeam() {
		List<List<MyCardData>> cards = db.selectMyCardData();
		List<List<MyCoverData>> arts = db.selectMyCoverData();
		assertEquals(6, cards.size());
		assertEquals(6, arts.size());
		for (int team = 1; team <= 6; team++) {
			// Lists are ordered by team, so team t is at index t - 1.
			MyCardData card = cards.get(team - 1).get(0);
			MyCoverData art = arts.get(team - 1).get(0);
			assertEquals(1, cards.get(team - 1).size());
			assertEquals(team * 100 + 1, card.cardID);
			assertEquals(1, card.haveNum);
			assertEquals(team, card.cardData.teamID);
			assertEquals(1, arts.get(team - 1).size());
			assertEquals(team * 100 + 51, art.coverID);
			assertEquals(team, art.coverData.teamID);
		}
	}

	@Test
	public void memoSavedChangedAndDeletedSetsThePerformanceFlags() {
		addPerformance();
		// The memo is keyed by 77, the pfmsDetailID of the run addPerformance inserted.
		UserData user = loadUserData(77);
		user.setObjData("first", "2024-05-01 13:00");
		db.updateUserData(user);
		// selectPfmsTopMemoWatchDatas(0) lists runs with a memo and (1) runs with viewings; only
		// the memo is set so far.
		assertEquals(Arrays.asList(77), detailNos(db.selectPfmsTopMemoWatchDatas(0)));
		assertTrue(db.selectPfmsTopMemoWatchDatas(1).isEmpty());

		user = loadUserData(77);
		assertEquals("first", user.objDatas.get(0).memo);
		// The entry is replaced in the list, so the update must overwrite the stored memo rather
		// than append.
		user.objDatas.set(0, DatabaseObject.createUserObjData("changed", "2024-05-02 18:30"));
		user.watchNum = 1;
		db.updateUserData(user);
		user = loadUserData(77);
		assertEquals(1, user.objDatas.size());
		assertEquals("changed", user.objDatas.get(0).memo);
		assertEquals("2024-05-02 18:30", user.objDatas.get(0).date);
		assertEquals(Arrays.asList(77), detailNos(db.selectPfmsTopMemoWatchDatas(1)));

		user.objDatas.remove(0);
		user.watchNum = 0;
		// After deletion the reloaded record holds one entry with an empty memo, and both flag
		// lists are empty.
		db.deleteUserData(user);
		assertEquals("", loadUserData(77).objDatas.get(0).memo);
		assertTrue(db.selectPfmsTopMemoWatchDatas(0).isEmpty());
		assertTrue(db.selectPfmsTopMemoWatchDatas(1).isEmpty());
	}

	@Test
	public void stampsAreRegisteredOnTheServerDayAndCountedPerTeam() {
		// The server day set here is the date registMyStamp records and isAlreadyGet checks.
		DataManager.sharedInstance().mServerCal = new GregorianCalendar(2024, Calendar.MAY, 1);
		assertFalse(db.isAlreadyGet());
		assertTrue(db.registMyStamp(3));
		assertTrue(db.isAlreadyGet());
		db.registMyStampWithDate(3, 2024, 4, 30);
		db.registMyStampWithDate(1, 2024, 4, 29);

		// Seven slots indexed by team minus one: team 1 once, team 3 twice.
		assertArrayEquals(new int[] { 1, 0, 2, 0, 0, 0, 0 }, db.getTeamStampNum());
		// Rows come back oldest first, so the server-day stamp, the newest, is at index 2.
		assertEquals("2024-05-01", db.selectMyStampData().get(2).getDate);
		assertEquals("ico3", db.selectMyStampData().get(2).stampData.fileName);
	}

	@Test
	public void aCardRegisteredTwiceIsOneRowHeldTwice() {
		DatabaseObject.CardData card = new DatabaseObject.CardData();
		card.cardID = 102;
		card.teamID = 1;
		card.dispNo = 2;
		// Card 102 is added to the card table first so the owned row can carry its card data.
		db.insertCardData(Collections.singletonList(card));
		assertFalse(db.isRegisteredMyCard(102));

		assertTrue(db.registMyCard(102));
		assertTrue(db.registMyCard(102));
		List<MyCardData> team1 = db.selectMyCardData().get(0);
		// Team 1 holds its seeded card 101 plus card 102, which stays one row with haveNum 2 after
		// two registrations.
		assertEquals(2, team1.size());
		assertEquals(102, team1.get(1).cardID);
		assertEquals(2, team1.get(1).haveNum);
	}

	@Test
	public void aScheduleDayReadsBackItsRunsAndTicketSales() {
		addPerformance();
		ScheduleData first = db.selectScheduleData("2024-05-01");
		assertEquals(1, first.pfmsNum);
		// The day's title joins both detail main titles with no separator.
		assertEquals("Part OnePart Two", first.objData.get(0).title);
		assertEquals("Hall A", first.objData.get(0).theater);
		// bothEnd is 1 on the first day of the run and 2 on its last, and a middle day has no cell
		// icons.
		assertEquals(1, first.objData.get(0).bothEnd);
		assertEquals(Arrays.asList(2), first.cellIcons);
		assertEquals(2, db.selectScheduleData("2024-05-10").objData.get(0).bothEnd);
		assertTrue(db.selectScheduleData("2024-05-05").cellIcons.isEmpty());

		// On the ticket-sale day no run plays, but the sale entry points to run detail 77.
		ScheduleData sale = db.selectScheduleData("2024-04-01");
		assertEquals(0, sale.pfmsNum);
		assertEquals(77, sale.ticketData.get(0).pfmsID);
	}

	@Test
	public void periodicalRowsOfOneMonthAreReadFromTheirOwnTable() {
		db.replaceAllPeriodicalData(Arrays.asList(periodical(202404, "April"), periodical(202405, "May")));
		db.replaceAllPeriodicalLiteData(Collections.singletonList(periodical(202405, "Lite May")));
		// The second argument picks the table: 0 the full periodicals, 1 the lite ones.
		assertEquals("May", db.selectPeriodicalByYm(202405, 0).title);
		assertEquals(4, db.selectPeriodicalByYm(202405, 0).pageCount);
		assertEquals("Lite May", db.selectPeriodicalByYm(202405, 1).title);

		// A replace drops every earlier row, so only one row is left and the old month reads null.
		db.replaceAllPeriodicalData(Collections.singletonList(periodical(202406, "June")));
		assertNull(db.selectPeriodicalByYm(202405, 0));
		assertEquals(1, db.selectPeriodical(0).size());
	}

	/**
	 * Run 501 of team 2 links to detail 77 through pfmsDetailID, matched by the detail row's no.
	 */
	private void addPerformance() {
		DatabaseObject.PfmsListData run = new DatabaseObject.PfmsListData();
		run.no = 501;
		run.teamId = 2;
		run.hall = "Hall A";
		run.startDate = "2024-05-01";
		run.endDate = "2024-05-10";
		run.ticketSale = "2024-04-01";
		run.pfmsDetailID = 77;
		db.insertOrUpdatePfmsListData(Collections.singletonList(run));
		DatabaseObject.tblPfmsDetailData detail = new DatabaseObject.tblPfmsDetailData();
		detail.no = 77;
		detail.pfms1_MainTitle = "Part One";
		detail.pfms2_MainTitle = "Part Two";
		db.insertOrUpdatePfmsDetailData(Collections.singletonList(detail));
	}

	/** As the memo screen loads it: the stored memos of the performance, keyed by its detail ID. */
	private UserData loadUserData(int detailID) {
		// detailID is set on the returned record before the tests write it back, so updates and
		// deletes target that performance.
		UserData user = db.selectUserDataAtDetailID(detailID);
		user.detailID = detailID;
		return user;
	}

	private static List<Integer> detailNos(List<PfmsTopData> runs) {
		List<Integer> nos = new ArrayList<Integer>();
		for (PfmsTopData run : runs) {
			nos.add(run.detailNo);
		}
		return nos;
	}

	private static PeriodicalData periodical(int yearMonth, String title) {
		PeriodicalData data = new PeriodicalData();
		data.yearMonth = yearMonth;
		data.title = title;
		// The page count is fixed at 4 for every row, which the month lookup checks.
		data.pageCount = 4;
		return data;
	}
}
