// Stand-in for commons-lang3's StringEscapeUtils under its obfuscated name org.apache.a.a.d: hands on to the real one.
package org.apache.a.a;

import org.apache.commons.lang3.StringEscapeUtils;

public class d {

    /** unescapeHtml4 (null gives null) */
    @SuppressWarnings("deprecation")
    public static String a(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
