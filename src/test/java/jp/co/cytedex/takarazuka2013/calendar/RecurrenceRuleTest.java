/*
 * Checks RecurrenceRule as a plain parser of RRULE text with no Android runtime: it classifies
 * weekday, weekly and monthly-by-weekday rules, writes keys back in its own order, and refuses a
 * non-numeric COUNT in the constructor.
 */
package jp.co.cytedex.takarazuka2013.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** The repeat rule that the schedule screens read from and write to calendar events. */
public class RecurrenceRuleTest {

    @Test
    public void classifiesRepeatTypesFromRrule() {
        // All five weekdays classify as Weekday, while a single day stays Weekly.
        assertEquals(RecurrenceRule.kRepeatType_Weekday,
                new RecurrenceRule("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR", null).getType());
        assertEquals(RecurrenceRule.kRepeatType_Weekly,
                new RecurrenceRule("FREQ=WEEKLY;BYDAY=WE", null).getType());
        assertEquals(RecurrenceRule.kRepeatType_Monthly_WeekDay,
                new RecurrenceRule("FREQ=MONTHLY;BYDAY=2TU", null).getType());
        // A null rule text means no repeat.
        assertEquals(RecurrenceRule.kRepeatType_None, new RecurrenceRule(null, null).getType());
    }

    @Test
    public void writesKeysBackInFixedOrder() {
        RecurrenceRule rule = new RecurrenceRule("INTERVAL=2;FREQ=DAILY;COUNT=5", null);
        // The input order is not kept: INTERVAL, FREQ, COUNT come back as FREQ, COUNT, INTERVAL.
        assertEquals("FREQ=DAILY;COUNT=5;INTERVAL=2", rule.getRrule());
    }

    @Test
    public void rejectsANonNumericCount() {
        // COUNT is parsed as a number in the constructor, so the exception comes from new, not
        // from later use.
        assertThrows(NumberFormatException.class, () -> new RecurrenceRule("FREQ=DAILY;COUNT=five", null));
    }
}
