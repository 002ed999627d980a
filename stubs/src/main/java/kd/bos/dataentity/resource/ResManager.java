// Stand-in for the platform's resource texts: gives back the text passed in, with its
// arguments filled in where any are passed ({0}-style or %s-style placeholders).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    private ResManager() {
    }

    /**
     * No translation by resourceId, unlike the platform.
     */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0}") ? MessageFormat.format(text, args) : String.format(text, args);
    }

    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String text, String resourceId, String systemType) {
        return new kd.bos.dataentity.entity.LocaleString(text);
    }
}
