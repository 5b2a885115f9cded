/*
 * Activity methods plus stop_camera, which Prima_Rilevazione implements for camera shutdown.
 */
package com.prisaro.bodytemperature;

import android.content.Intent;

public interface Rilevazione {
	// view
	void startActivity(Intent intent);

	Intent getIntent();

	void finish();

	boolean isFinishing();

	void stop_camera();

}
