/*
 * Acts as a timeout for a Rilevazione measurement. Ticks do nothing; when time runs out it stops
 * the camera, cancels itself and, unless the activity is already finishing, asks the user to retry
 * or give up.
 */
package com.prisaro.bodytemperature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Button;

public class MyCountDownTimer extends CountDownTimer
{
	Button button;
	Rilevazione rilevazione;
		
		public MyCountDownTimer(long startTime, long interval,Button but,Rilevazione obj_activity) 
	{
			super(startTime, interval);
			this.button = but;
			this.rilevazione = obj_activity;
	 }

		@Override
		public void onFinish() 
	{
		rilevazione.stop_camera();
			
		this.cancel();
				
		//Non ho ottenuto una rilevazione ferma il conto alla rovescia 
		
		AlertDialog.Builder builder = new AlertDialog.Builder((Context) rilevazione);
		builder.setTitle("TimeOut");
		builder.setMessage("Spiacente rilevazione non riuscita");
		builder.setCancelable(false);
		builder.setPositiveButton("Riprova", new DialogInterface.OnClickListener() 	
		{
				public void onClick(DialogInterface dialog, int id) 
		{

			Intent intent = rilevazione.getIntent();
			// Retry relaunches the activity with its own intent, without animation, and finishes
			// the current instance, so the measurement starts over on a fresh screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			rilevazione.startActivity(intent);
			rilevazione.finish();
		}
		});
			builder.setNegativeButton("Annulla",new DialogInterface.OnClickListener() 
		{
				public void onClick(DialogInterface dialog, int id) 
		{
			rilevazione.finish();
		}
		});
		
		// The dialog is skipped when the activity is already finishing, so it is never attached to
		// a window that is going away.
		if(!rilevazione.isFinishing())
		{
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

		/**
		 * Only the end of the countdown matters; intermediate ticks are ignored.
		 */
		@Override
		public void onTick(long millisUntilFinished)
	{
	}

}
