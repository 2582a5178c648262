// Stand-in for commons-lang3's StringUtils under its obfuscated name org.apache.a.a.h: hands on to the real one.
package org.apache.a.a;

import org.apache.commons.lang3.StringUtils;

public class h {

    /** capitalize (null gives null) */
    public static String a(String text) {
        return StringUtils.capitalize(text);
    }
}
