/*
 * Maps each SuperUserMode ordinal to a case number from 1 to 4 for use in switch statements; any
 * ordinal not listed stays 0. Each entry sits in its own try block, so a constant missing at run
 * time, which raises NoSuchFieldError, skips only that one entry.
 */
package unnamed;

import com.ralnenor.models.SuperUserMode;

public class SuperUserModeSwitchMap {
   public static final int[] CASE_BY_ORDINAL = new int[SuperUserMode.values().length];

   static {
      try {
         CASE_BY_ORDINAL[SuperUserMode.PRODUCTION.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         CASE_BY_ORDINAL[SuperUserMode.STAGING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         CASE_BY_ORDINAL[SuperUserMode.BETA.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         CASE_BY_ORDINAL[SuperUserMode.CUSTOM.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

   }
}
