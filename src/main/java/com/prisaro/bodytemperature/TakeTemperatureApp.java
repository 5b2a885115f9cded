package com.prisaro.bodytemperature;

import android.app.Application;

//Variabili condivise con in ogni activity
	public class TakeTemperatureApp extends Application {
	   private User user_reg;
	   private String scala;
	   // GETTTER
	  public String getScalaTemp(){
	      return this.scala;
	   }
	   // SETTTER
	  
	  public void setScalaTemp(String v_scala){
	      // The scale stays null until this setter is first called.
	      this.scala = v_scala;
	   }
	   
	}
