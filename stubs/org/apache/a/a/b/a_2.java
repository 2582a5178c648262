// Stand-in for commons-lang3's MutableObject under its obfuscated name org.apache.a.a.b.a_2: the real one, with the
// obfuscated getter a() and setter a(Object) beside getValue/setValue.
package org.apache.a.a.b;

import org.apache.commons.lang3.mutable.MutableObject;

public class a_2 extends MutableObject<Object> {

    /** getValue */
    public Object a() {
        return getValue();
    }

    /** setValue */
    public void a(Object value) {
        setValue(value);
    }
}
