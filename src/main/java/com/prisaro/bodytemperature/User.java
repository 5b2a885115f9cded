/*
 * Holds one user's data in memory and carries it between activities as a Parcelable. writeToParcel
 * writes nome, sesso, data_registrazione, media, eta and calibra, and User(Parcel) reads them back
 * in the same order, so the two must change together. id_user is not parcelled, so it is 0 after a
 * transfer.
 */
package com.prisaro.bodytemperature;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable{

	private int id_user;
	private String nome;
	private String sesso;
	private String data_registrazione;
	/**
	 * media is a boxed Double; writeToParcel unboxes it, so it must be set before the object is
	 * parcelled.
	 */
	private Double media;
	private int eta;
	/**
	 * calibra has no database column: it is set to 0 by the full constructor and survives only
	 * through parcelling.
	 */
	private int calibra;
	
	/**
	 * Leaves every field at its default; getAlluser fills the fields through the setters
	 * afterwards.
	 */
	public User(){}

	
	public User(String v_nome, String v_sesso, String v_data_registrazione,Double v_media, int v_eta) {
			
		this.nome = v_nome;
		this.sesso = v_sesso;
		this.data_registrazione=v_data_registrazione;
		this.media = v_media;
		this.eta=v_eta;
		this.calibra=0;
		

	}

	
	//getter
	
	public int Get_id_user(){
		return this.id_user;
	}
	public String Get_nome(){
		return this.nome;
	}
	public String Get_sesso(){
		return this.sesso;
	}
	
	public String Get_data_registrazione(){
		return this.data_registrazione;
	}
	public Double Get_media(){
		return this.media;
	}
	public int Get_eta(){
		return this.eta;
	}
	

	//setter	
	
	public void Set_id_user(int v_id_user){
		this.id_user = v_id_user;
	}
	public void Set_nome(String v_nome){
		this.nome = v_nome;
	}
	public void Set_sesso(String v_sesso){
		this.sesso= v_sesso;
	}
	
	public void Set_media(Double v_media){
		this.media = v_media;
	}
	public void Set_eta(int v_eta){
		this.eta = v_eta;
	}
	
	public void Set_data_registrazione(String v_data_registrazione){
		this.data_registrazione = v_data_registrazione;
	}
	
	 public int Get_Calibra() { 
		 return calibra; 
		 } 
	 public void Set_Calibra(int int_calibra) { 
		 this.calibra = int_calibra; 
		 }
	 
	// creazione oggetto per passare parametri fra le activity ::::: INIZIO
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order of these writes must match the reads in User(Parcel).
			dest.writeString(nome);
			dest.writeString(sesso);
			dest.writeString(data_registrazione);
			dest.writeDouble(media);
			dest.writeInt(eta);
			dest.writeInt(calibra);
			
		}
		
		public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
			public User createFromParcel(Parcel source) {
				return new User(source);
			}

			public User[] newArray(int size) {
				return new User[size];
			}
		};

		public User(Parcel source) {

			nome = source.readString();
			sesso = source.readString();
			data_registrazione = source.readString();
			media= source.readDouble();
			eta = source.readInt();
			calibra = source.readInt();

		}

	// creazione oggetto ::::: FINE
	

	@Override
	public String toString() {
		// calibra is not part of this text.
		return "user [id=" + id_user + ", nome=" + nome + ", sesso=" + sesso + ", data_registrazione" + data_registrazione + ", media="+ media +", eta"+ eta + "]";
	}

}
