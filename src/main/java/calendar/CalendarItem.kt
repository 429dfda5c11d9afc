package calendar

/** One device calendar as the settings list it. */
data class CalendarItem(val id: Int, val name: String)
