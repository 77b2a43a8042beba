package unnamed;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON reply into plain maps and lists, with ChargeApiBase's conversion. toMap and parse
 * are one operation under two names.
 */
public class JsonMapParser {
   public static HashMap parse(JSONObject json) throws JSONException {
      // A raw HashMap; its key and value types are whatever jsonToMap produces.
      return ChargeApiBase.jsonToMap(json);
   }

   public static HashMap toMap(JSONObject json) throws JSONException {
      return parse(json);
   }
}
