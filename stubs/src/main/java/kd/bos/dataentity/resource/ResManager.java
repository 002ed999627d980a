// Stand-in for the platform's resource texts: gives back the text passed in, with its
// arguments filled in ({0}, {1}, ...) where any are passed.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
