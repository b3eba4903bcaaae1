// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components), the base of
// the Description, Legend and axes that the report and pie screens configure; not the real library.
// Whether the component is shown, and its offsets.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
