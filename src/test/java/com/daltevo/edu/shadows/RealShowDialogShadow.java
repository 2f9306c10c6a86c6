package com.daltevo.edu.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's showDialog calls only onCreateDialog(int); the real one, which runs here, calls
 * onCreateDialog(int, Bundle), as ReplyActivity expects.
 */
@Implements(Activity.class)
public class RealShowDialogShadow extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityShowDialog.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityShowDialog {

		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
