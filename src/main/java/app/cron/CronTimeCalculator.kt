package app.cron

import java.util.Calendar

/**
 * Five-field cron expressions (minute hour day-of-month month day-of-week) for the timers.
 */
object CronTimeCalculator {
    /**
     * Returns the first whole minute after currentTime that matches all five fields, or null if
     * none falls within the search window. A malformed expression throws IllegalArgumentException
     * from parseCronFields.
     */
    fun nextCronTime(currentTime: Long, cron: String): Long? {
        val cronFields = parseCronFields(cron)
        val minutes = cronFields[0]
        val hours = cronFields[1]
        val daysOfMonth = cronFields[2]
        val months = cronFields[3]
        val daysOfWeek = cronFields[4]

        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(currentTime)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Seconds and milliseconds are cleared before adding a minute, so the result is always
        // strictly after currentTime. For example, 10:15:30 gives 10:16:00 as the first candidate.
        calendar.add(Calendar.MINUTE, 1)

        // The search is bounded at 366 days, so a pattern that can never match, such as day 31 in
        // month 2, returns null instead of looping forever.
        val endTime = currentTime + 366L * 24 * 60 * 60 * 1000

        while (calendar.getTimeInMillis() <= endTime) {
            // Calendar.MONTH is zero-based, so 1 is added to compare it with the cron range 1..12.
            if (!months.contains(calendar.get(Calendar.MONTH) + 1)) {
                // The day is reset to 1 before the month is added, so a date like the 31st does
                // not get clamped into a shorter month and skip its first days. The next pass then
                // starts at 00:00 on the first of the next month.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.MONTH, 1)
                continue
            }

            if (!daysOfMonth.contains(calendar.get(Calendar.DAY_OF_MONTH))) {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                continue
            }

            // Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives cron's 0 (Sunday) to
            // 6 (Saturday). A day must be in both the day-of-month set and the day-of-week set to
            // match.
            if (!daysOfWeek.contains(calendar.get(Calendar.DAY_OF_WEEK) - 1)) {
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                continue
            }

            if (!hours.contains(calendar.get(Calendar.HOUR_OF_DAY))) {
                calendar.set(Calendar.MINUTE, 0)
                calendar.add(Calendar.HOUR_OF_DAY, 1)
                continue
            }

            if (minutes.contains(calendar.get(Calendar.MINUTE))) {
                return calendar.getTimeInMillis()
            }

            calendar.add(Calendar.MINUTE, 1)
        }

        return null
    }

    fun parseCronField(minValue: Int, maxValue: Int, field: String): LinkedHashSet<Int> {
        val values = LinkedHashSet<Int>()

        for (part in field.split(",")) {
            val trimmed = part.trim()

            val slashIndex = trimmed.indexOf('/')
            if (slashIndex >= 0) {
                val rangeStep = trimmed.substring(0, slashIndex)
                val stepStr = trimmed.substring(slashIndex + 1)
                val step = stepStr.toIntOrNull() ?: throw IllegalArgumentException("Invalid step in cron field: $trimmed")

                require(step > 0) { "Step must be positive: $trimmed" }

                val (start, end) = if (rangeStep == "*") {
                    Pair(minValue, maxValue)
                } else {
                    // A single value before the slash, such as "5/10", is rejected here because a
                    // range needs exactly one dash. A step larger than the range yields only the
                    // start value.
                    parseCronRange(minValue, maxValue, rangeStep)
                }

                var value = start
                while (value <= end) {
                    values.add(value)
                    value += step
                }
                continue
            }

            if (trimmed == "*") {
                values.addAll(minValue..maxValue)
            } else if (trimmed.contains('-')) {
                val (start, end) = parseCronRange(minValue, maxValue, trimmed)
                values.addAll(start..end)
            } else {
                val value = trimmed.toIntOrNull() ?: throw IllegalArgumentException("Invalid cron field value: $trimmed")
                require(value in minValue..maxValue) { "Value $value out of range [$minValue, $maxValue]" }
                values.add(value)
            }
        }

        return values
    }

    /**
     * The field order is minute, hour, day of month, month, day of week, and nextCronTime reads
     * the list by these indexes.
     */
    fun parseCronFields(expression: String): List<Set<Int>> {
        val parts = expression.trim().split("\\s+".toRegex())
        require(parts.size == 5) { "Cron expression must have exactly 5 fields, got ${parts.size}" }
        return listOf(
            parseCronField(0, 59, parts[0]),
            parseCronField(0, 23, parts[1]),
            parseCronField(1, 31, parts[2]),
            parseCronField(1, 12, parts[3]),
            parseCronField(0, 6, parts[4])
        )
    }

    fun parseCronRange(minValue: Int, maxValue: Int, range: String): Pair<Int, Int> {
        val parts = range.split("-")
        require(parts.size == 2) { "Invalid range: $range" }
        val start = parts[0].toIntOrNull() ?: throw IllegalArgumentException("Invalid range start: ${parts[0]}")
        val end = parts[1].toIntOrNull() ?: throw IllegalArgumentException("Invalid range end: ${parts[1]}")
        require(start >= minValue && start <= maxValue && end >= minValue && end <= maxValue) { "Range $range out of bounds [$minValue, $maxValue]" }
        // Wrap-around ranges such as "22-2" are rejected.
        require(start <= end) { "Range start must be <= end: $range" }
        return Pair(start, end)
    }
}
