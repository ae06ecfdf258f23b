package norterex;

import com.miratra.core.prop.QPropDescI;

/**
 * Delay between UI updates, 100 to 100000, default 500; the description does not match the key.
 */
class UiUpdateDelayOption
   extends com.miratra.core.prop.@QPropDescI(
      key = "refresh.uiUpdateDelay",
      min = 100,
      max = 100000,
      def = 500,
      desc = "The number of objects per page retrieved from the server."
   ) IntegerProperty {
   UiUpdateDelayOption() {
   }
}
