/*
 * Holds a setting value as its text plus a declared type tag, and converts that text to a boolean
 * or an integer on request.
 */
package ru.altato.mobileDriver.utility.reader;

public final class Value {
    public enum typeOf {
        TYPE_UNKNOWN,
        TYPE_STRING,
        TYPE_INTEGER,
        TYPE_BOOL
    }

    public String text;
    public typeOf type;

    /**
     * Tags the value TYPE_UNKNOWN; a null argument is stored as the text "null".
     */
    public <V> Value(V v) {
        this.text = String.valueOf(v);
        this.type = typeOf.TYPE_UNKNOWN;
    }

    public <V> Value(V v, typeOf dataType) {
        this.text = String.valueOf(v);
        this.type = dataType;
    }

    /**
     * True only for the text "true" in any letter case; "1" or "yes" give false.
     */
    public final boolean asBoolean() {
        boolean ret = false;

        try {
            ret = Boolean.parseBoolean(text);
        }
        catch (Exception e) { }

        return ret;
    }

    // Returns -1 when the text is not a valid integer
    public final int asInteger() {
        int ret = -1;

        try {
            ret = Integer.parseInt(text);
        }
        catch (Exception e) { }

        return ret;
    }
}
