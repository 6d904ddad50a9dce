/*
 * Lets a widget ask any implementer for the hint text to show.
 */
package widget;

public interface HintProvider {
    CharSequence getHint();
}
