package common.util;

import static org.junit.Assert.assertThrows;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A date text that does not fit its format is refused, not turned into some date. */
@RunWith(RobolectricTestRunner.class)
public class UtilCalendarTest {

    @Test
    public void rejectsAWrongDateText() {
        assertThrows(ParseException.class, () -> UtilCalendar.convertStr2CalendarWithAuto("4月1日"));
    }
}
