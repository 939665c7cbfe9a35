// Stand-in for the platform's service dispatcher. Only the identity service's check of a
// mainland (country code "CN01") ID card number is served: 18 characters, 17 digits and a check
// character, a real birth date not in the future, and the ISO 7064 MOD 11-2 check character.
// The answer is a map {"isSuccess": Boolean, "message": String}.
package kd.bos.servicehelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DispatchServiceHelper {
    private static final String CHECK_CHARS = "10X98765432";

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        if (!"IIdentityService".equals(serviceName) || !"validIdentityCardNo".equals(methodName)) {
            throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName + " is not served here");
        }
        String country = (String) params[1];
        String number = (String) params[2];
        String error = "CN01".equals(country) ? checkMainlandIdNumber(number) : "unsupported country code " + country;
        HashMap<String, Object> result = new HashMap<>();
        result.put("isSuccess", error == null);
        result.put("message", error == null ? "" : error);
        return result;
    }

    /** Null when the number is valid, else why not. */
    static String checkMainlandIdNumber(String number) {
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return "an ID number has 17 digits and a check digit or X";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birth = format.parse(number.substring(6, 14));
            if (birth.after(new Date()) || birth.before(format.parse("18000101"))) {
                return "birth date out of range";
            }
        } catch (ParseException e) {
            return "no such birth date";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int weight = (1 << (17 - i)) % 11;
            sum += (number.charAt(i) - '0') * weight;
        }
        char expected = CHECK_CHARS.charAt(sum % 11);
        return Character.toUpperCase(number.charAt(17)) == expected ? null : "wrong check digit";
    }
}
