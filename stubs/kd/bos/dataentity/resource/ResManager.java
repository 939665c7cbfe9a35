// Stand-in for the platform's resource (translation) manager: gives back the source text, with
// {0}, {1}... replaced literally by the arguments.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    public static String loadKDString(String text, String resKey, String project, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    public static LocaleString getLocaleString(String text, String resKey, String project) {
        return new LocaleString(text);
    }
}
