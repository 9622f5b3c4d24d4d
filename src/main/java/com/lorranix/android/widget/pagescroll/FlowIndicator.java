/*
 * Contract for a widget tied to a ViewFlow. Through the interface it extends, it also receives
 * that flow's view-switch callbacks, and onScrolled passes it scroll values.
 */
package com.lorranix.android.widget.pagescroll;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    public void setViewFlow(ViewFlow view);

    public void onScrolled(int h, int v, int oldh, int oldv);
}
