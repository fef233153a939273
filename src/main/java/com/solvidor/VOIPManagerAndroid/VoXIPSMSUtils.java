package com.solvidor.VOIPManagerAndroid;

import org.json.JSONException;
import org.json.JSONObject;

public class VoXIPSMSUtils {
    /**
     * If shouldCensorSMS is enabled and the JSON "Type" is "SMS", retrieves the "Text"
     * from the given JSON, keeps its first char and whitespace and replaces all other
     * chars with *. Then puts censored result back in "Text"
     * @param smsJson
     *             - JSON object of an SMS message
     * @return
     *          - manipulated JSON if @shouldCensorSMS is true, original JSON otherwise
     */
    public static String censorJsonSMS(String smsJson) {
        // The input is returned unchanged when censoring is off, the type is not SMS, or parsing
        // fails.
        String censoredSMSJson = smsJson;
        if(VoXIPDefaultsInternal.shouldCensorSMS) {
            try {
                JSONObject jsonObj = new JSONObject(smsJson);

                // A missing "Type" or "Text" key throws JSONException, which is caught below.
                if (jsonObj.getString("Type").equals("SMS")) {

                    String originalTxt = jsonObj.getString("Text");
                    StringBuilder censoredTxt = new StringBuilder();
                    if (!originalTxt.isEmpty()) {
                        censoredTxt.append(originalTxt.charAt(0));
                    }

                    // Starting at 1 keeps the first character, e.g. "Hi there" becomes "H* *****".
                    for (int i = 1; i < originalTxt.length(); i++) {
                        char temp = originalTxt.charAt(i);
                        if (!Character.isWhitespace(temp)) {
                            censoredTxt.append('*'); //a non-space character to replace it with
                        } else {
                            censoredTxt.append(temp);
                        }
                    }

                    jsonObj.put("Text",censoredTxt.toString());
                    censoredSMSJson = jsonObj.toString();
                }
            } catch (JSONException e) {
                // Failures are only logged, and the uncensored input is returned.
                VoXIPLogger.LogError("Parsing message failed", e);
            }
        }
        return censoredSMSJson;
    }
}
