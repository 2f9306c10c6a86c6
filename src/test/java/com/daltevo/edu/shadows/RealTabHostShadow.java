package com.daltevo.edu.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost code run. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
