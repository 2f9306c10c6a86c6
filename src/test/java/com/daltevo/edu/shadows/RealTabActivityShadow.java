package com.daltevo.edu.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets the real TabActivity code run. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealActivityGroupShadow {
}
