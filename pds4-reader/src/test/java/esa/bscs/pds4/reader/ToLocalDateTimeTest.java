/*
 * Checks which UTC date-time strings ToLocalDateTime accepts and the LocalDateTime each yields,
 * and that a time without Z or a slashed date is refused.
 */
package esa.bscs.pds4.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import esa.bscs.pds4.reader.function.ToLocalDateTime;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class ToLocalDateTimeTest {

    private final ToLocalDateTime toLocalDateTime = new ToLocalDateTime();

    @Test
    void parsesCalendarAndOrdinalDatesInUtcOnly() {
        // The fraction .89 is read as 890,000,000 nanoseconds.
        assertEquals(LocalDateTime.of(2025, 3, 4, 5, 6, 7, 890_000_000), toLocalDateTime.apply("2025-03-04T05:06:07.89Z"));
        assertEquals(LocalDateTime.of(2025, 3, 4, 5, 6, 7, 123_456_789), toLocalDateTime.apply(" 2025-03-04T05:06:07.123456789Z "));
        // 2024 is a leap year, so day 366 is 31 December, and giving only the hour leaves the
        // minutes at zero.
        assertEquals(LocalDateTime.of(2024, 12, 31, 23, 0), toLocalDateTime.apply("2024-366T23Z"));
        // Day 32 is January's 31 days plus one, so 1 February.
        assertEquals(LocalDateTime.of(2025, 2, 1, 0, 0), toLocalDateTime.apply("2025-032Z"));
        assertEquals(LocalDateTime.of(2025, 3, 1, 0, 0), toLocalDateTime.apply("2025-03Z"));

        assertEquals("Local time not supported",
                assertThrows(IllegalArgumentException.class, () -> toLocalDateTime.apply("2025-03-04T05:06:07")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> toLocalDateTime.apply("04/03/2025Z"));
    }
}
