/*
 * One-argument callback that picks its target from kind alone. arity, ownerClass, name and
 * signature are stored, but call does not read them.
 */
package unnamed;

import com.pelmetix.app.WebActivity;

/**
 * A bound method handed on as a one-argument callback: kind 2 is
 * WebActivity.openAndroidDirectoryPicker, kinds 0 and 1 are DashboardView.onTabSelected.
 */
public final class MethodReference implements Callback1 {
    public final int arity;
    public final Object receiver;
    public final Class ownerClass;
    public final String name;
    public final String signature;
    public final int kind;

    public MethodReference(int arity, Object receiver, Class ownerClass, String name, String signature, int kind) {
        this.arity = arity;
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.kind = kind;
    }

    @Override
    public final Object call(Object value) {
        // Kind 2 needs a WebActivity receiver and a String argument. Every other kind needs a
        // DashboardView and a Page, or the casts throw ClassCastException. Every kind returns
        // UNIT.
        if (kind == 2) {
            ((WebActivity) receiver).openAndroidDirectoryPicker((String) value);
        } else {
            DashboardView.onTabSelected((DashboardView) receiver, (Page) value);
        }
        return ViewHelper.UNIT;
    }
}
