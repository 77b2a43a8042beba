package unnamed;

import java.util.Calendar;

/**
 * Expiry checks for cards. Readers give two-digit years (27 for 2027), keyed entry may give four.
 * A card is valid through the end of its expiry month.
 */
public class ExpiryValidator {
   public static boolean isExpired(int year, int month) {
      Calendar now = Calendar.getInstance();
      int fullYear = fullYear(year);
      int thisYear = now.get(Calendar.YEAR);
      // Calendar.MONTH counts from 0, hence the +1. A card whose expiry month is the current month
      // is still valid.
      return fullYear < thisYear || (fullYear == thisYear && month < now.get(Calendar.MONTH) + 1);
   }

   public static boolean isPastYear(int year) {
      return fullYear(year) < Calendar.getInstance().get(Calendar.YEAR);
   }

   private static int fullYear(int year) {
      // Years 0 to 99 become 2000 to 2099; for example, 5 gives 2005.
      return year < 100 ? 2000 + year : year;
   }
}
