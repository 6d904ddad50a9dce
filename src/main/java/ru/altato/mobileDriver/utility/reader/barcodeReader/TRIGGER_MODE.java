/*
 * Two trigger modes whose toString returns a lowercase label instead of the constant name.
 */
package ru.altato.mobileDriver.utility.reader.barcodeReader;

public enum TRIGGER_MODE {
    TRG_LEVEL_MODE("level"),
    TRG_CONTINUOUS_MODE("continuous");

    public String label;

    TRIGGER_MODE(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
