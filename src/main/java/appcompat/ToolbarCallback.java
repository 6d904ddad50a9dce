/*
 * Implements b_2.a_2, holding only a d.k_2 host; declares no methods.
 */
package appcompat;

public final class ToolbarCallback implements androidx.appcompat.widget.b_2.a_2 {
    public final d.k_2 host;
    public ToolbarCallback(d.k_2 host){
        this.host = host;
    }
}
