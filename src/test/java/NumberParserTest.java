/*
 * parseNumbers skips the first field and stores each number after it in order, filling the values
 * from index 0 on every call.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberParserTest {
    @Test
    public void storesTheNumbersAfterTheFirstFieldInOrderTheLastToo() {
        // The length of 8 covers the whole text, so 30 is stored even with no separator after it.
        byte[] values = new NumberParser().parseNumbers("10,20,30".getBytes(), 8);
        assertEquals(20, values[0]);
        assertEquals(30, values[1]);
    }

    @Test
    public void aSecondCallParsesItsOwnDataFromTheStartOfValues() {
        NumberParser parser = new NumberParser();
        StringBuffer many = new StringBuffer("0");
        for (int i = 1; i < 20; ++i) {
            many.append(',').append(i);
        }
        parser.parseNumbers(many.toString().getBytes(), many.length());
        // The first field is not a number here: it is skipped all the same.
        byte[] values = parser.parseNumbers("x;7;8".getBytes(), 5);
        assertEquals(7, values[0]);
        assertEquals(8, values[1]);
    }
}
