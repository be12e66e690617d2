/*
 * Formats durations as clock strings. convertSecondsToTime takes seconds and gives "m:ss" under an
 * hour and "h:mm:ss" from an hour on. encodeConvertTime takes milliseconds, always includes hours
 * and adds a three-digit millisecond part. Both return a zero string for non-positive input and
 * cap at 99:59:59 once the hour count reaches 100.
 */
package cloud.ixmerio.sdk.common.utils

class IxmeRioTimeUtil {

    companion object {



        /**
         * Pads 0 to 9 to two digits; other values, negatives included, are printed as they are.
         */
        private fun unitFormat(i: Int): String {
            return if (i in 0..9) {
                "0$i"
            } else {
                "" + i
            }
        }


        /**
         * convert duration in seconds to "0:00"
         */
        fun convertSecondsToTime(duration: Long): String {
            var timeStr: String? = null
            val d = duration
            var hour = 0
            var minute = 0
            var second = 0
            if (d <= 0) {
                return "0:00"
            } else {
                // Example: 125 gives minute 2 and second 5, so "2:05"; 3725 gives minute 62 and
                // goes to the hour branch.
                minute = d.toInt() / 60
                if (minute < 60) {
                    second = d.toInt() % 60
                    timeStr = "$minute:${unitFormat(second)}"
                } else {
                    hour = minute / 60

                    // For 3725, hour is 1, minute becomes 2 and second is 3725 - 3600 - 120 = 5,
                    // giving "1:02:05"; 360000 seconds is hour 100 and is capped.
                    if(hour > 99){
                        timeStr = "99:59:59"
                    }else {
                        minute %= 60
                        second = (d - hour * 3600 - minute * 60).toInt()
                        timeStr =
                            "$hour:${unitFormat(minute)}:${unitFormat(second)}"
                    }
                }
            }
            return timeStr
        }

        /**
         * convert duration in milliseconds to "0:00:00.000"
         */
        fun encodeConvertTime(duration: Long): String {
            var timeStr: String? = null

            val d = duration
            var hour = 0
            var minute = 0
            var second = 0
            // Any input under 1000 ms, such as 999, returns this zero string, and its milliseconds
            // are not shown.
            if (d/1000 <= 0) {
                return "00:00:00.000"
            } else {
                minute = (d/1000).toInt() / 60
                if (minute < 60) {
                    second = (d/1000).toInt() % 60
                    // Under an hour the hour is a literal "0": 65432 ms gives 65 s, minute 1 and
                    // second 5, so "0:01:05".
                    timeStr = "0:${unitFormat(minute)}:${unitFormat(second)}"
                } else {
                    hour = minute / 60
                    if(hour > 99){
                        // The capped result returns before milliseconds are appended, so its
                        // millisecond part is always ".000".
                        return "99:59:59.000"
                    }else {
                        minute %= 60
                        second = (d/1000 - hour * 3600 - minute * 60).toInt()
                        timeStr = "${hour}:${unitFormat(minute)}:${unitFormat(second)}"
                    }
                }
            }
            // Appends the remainder below one second, padded to three digits: 3725042 ms becomes
            // "1:02:05.042".
            timeStr += "." + String.format("%03d", d % 1000)
            return timeStr
        }
    }
}
