package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * Request amounts in major units (dollars), at scale 2; e.g. 12.3 gives "12.30". format(HashMap)
 * and getAmount(HashMap) are one operation under two names.
 */
public class AmountFormatter {
   public static BigDecimal format(double amount) {
      // valueOf uses the double's shortest text, so 2.345 stays 2.345; HALF_EVEN then gives 2.34,
      // and 2.355 gives 2.36.
      return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_EVEN);
   }

   /**
    * Reads "amount" (a number or its text) from the details map; a missing amount gives zero.
    */
   public static BigDecimal format(HashMap params) {
      Object amount = params.get("amount");
      if (amount == null) {
         // Zero at scale 2, which prints as "0.00".
         return BigDecimal.ZERO.setScale(2);
      }
      // String.valueOf takes a number or its text; text that is not a number throws
      // NumberFormatException.
      return new BigDecimal(String.valueOf(amount)).setScale(2, RoundingMode.HALF_EVEN);
   }

   public static BigDecimal getAmount(HashMap params) {
      return format(params);
   }
}
