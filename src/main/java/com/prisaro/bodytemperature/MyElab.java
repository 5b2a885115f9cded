package com.prisaro.bodytemperature;

import android.util.Log;

import biz.source_code.dsp.filter.FilterPassType;
import biz.source_code.dsp.filter.IirFilter;
import biz.source_code.dsp.filter.IirFilterCoefficients;
import biz.source_code.dsp.filter.IirFilterDesignExstrom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Shared static state turns a stream of tone samples into a beats-per-minute value. Calls are not
 * thread-safe and must come from one caller at a time.
 */
public class MyElab
{

	// Numero di acquisizioni da eseguire per la misura del tempo di
	// acquisizione

	private static int cont_acquisizione = 0;

	// Numero di rilevazioni da eseguire pari al numero della scheda FFT

	private static int cont_rilevazione = 0;
	private static int cont_err_rilevazione = 0;

	private final static String tag = "MyVideo";

	private static MyCronometro mycrono;

	private static double T1;
	private static double T2;
	private static double T;

	private static Iterator<Integer> iter_integer;
	private static Iterator<Double> iter_double;

	private static int i;

	// frequenze minima e massima di passaggio della finestra nei filtri
	private static final double Blps = 40, Bhps = 240;

	// Scheda in virgola mobile composta da 512 elementi
	private static double[] d_tonalitaRe = new double[512];
	private static double[] d_tonalitaImm = new double[512];
	private static double[] d_tonalita_valore_Ass = new double[512];

	private static ArrayList<Integer> al_acq = new ArrayList<Integer>();
	private static ArrayList<Integer> al_temp = new ArrayList<Integer>();
	private static ArrayList<Double> al_risultati_Butt = new ArrayList<Double>();

	// Frequenza di campionamento calcolata in frames al secondo
	private static double fps;
	private static double d_fr;

	private static double fc1;

	private static double fc2;

	// variabili tipo FFT
	private static int s;
	private static double d_max;
	private static int i_indice_fourier_max;

	private static double obj_d;

	// objects
	private static FFT obj_fft ;

	private static IirFilterCoefficients coeff_Butt;
	private static IirFilter filtro_ButterWorth = null;

	// secondi di campioni scartati per la stabilizzazione del filtro
	private final static int FILTER_STABILIZATION_TIME = 2;

	static 
	{

		// T1 è il tempo impiegato dall'acquisizione della tonalità
		// T2 è il tempo impiegato dalle rilevazioni della tonalità
		// T è la somma tra il tempo impiegato dall'acquisizione e il tempo
		// impiegato dalle rilevazioni

		T = 0.0;

		obj_fft = new FFT(d_tonalitaRe.length);
		
		mycrono = new MyCronometro();
	}

	public static int getMediaAcquisizione(ArrayList<Integer> al) 
	{

		Integer somma = 0;

		iter_integer = al.iterator();

		while (iter_integer.hasNext()) 
		{

			somma += iter_integer.next();
		}

		// Integer division truncates, and an empty list throws ArithmeticException.
		return somma / al.size();
	}

	/**
	 * Returns 0 until ten positive samples have been gathered; the next call returns their average
	 * and stores the elapsed time in T. A non-positive sample restarts the count.
	 */
	public static int start_Acquisizione(int tonalita,ArrayList<Integer> al_risultati) 
	{

		int i_ret = 0;

		// Calcolo la media di 10 tonalità

		try 
		{

			if (cont_acquisizione < 10) 
			{

				if (tonalita > 0) 
				{

					if (cont_acquisizione == 0) 
					{
						mycrono.avanzaDaCapo();

						// A new measurement drops what an earlier one left of the detection batch.
						al_temp.clear();
						cont_rilevazione = 0;
					}

					al_acq.add(tonalita);

					cont_acquisizione++;

				} else 
				{
					mycrono.ferma();
					
					mycrono.azzera();
					
					al_acq.clear();

					cont_acquisizione = 0;

				}
			} else 
			{
				
				mycrono.ferma();
				cont_acquisizione = 0;

				T1 = mycrono.leggi() / 1000d;

				T = T1;

				iter_integer = al_acq.iterator();

				Log.d(tag, "Media Acquisizione=  " + al_acq);

				i_ret = getMediaAcquisizione(al_acq);

				al_acq.clear();

			}
		} catch (Exception e) 
		{

		}
		return i_ret;

	}

	/**
	 * Returns 0.0 until 512 samples are collected; the next call filters them, runs the FFT and
	 * returns the dominant frequency in beats per minute.
	 */
	public static double start_Rilevazione(int tonalita,ArrayList<Integer> al_risultati, int media) 
	{
		double beat = 0.0;

		try 
		{
			if (cont_rilevazione < 512) 
			{
				if (tonalita > 0) 
				{
					if (cont_rilevazione == 0) 
					{
						mycrono.azzera();
						
						mycrono.avanzaDaCapo();

					}
					al_temp.add(tonalita);
					cont_rilevazione++;

				} else 
				{		
					al_temp.add(media);
					
					cont_err_rilevazione++;
					
					// Always true after the increment, so any non-positive sample discards the
					// batch and restarts the count.
					if(cont_err_rilevazione>0)
					{
						mycrono.ferma();
						
						mycrono.azzera();
						
						al_temp.clear();
						cont_err_rilevazione = 0;
						cont_rilevazione = 0;
					}	
					else
					{
						cont_rilevazione++;
					}
				}
			} else 
			{
				
				mycrono.ferma();
								
				T2 = mycrono.leggi() / 1000d;

				T += T2;

				iter_integer = al_temp.iterator();

				while (iter_integer.hasNext()) 
				{
					al_risultati.add(iter_integer.next());
				}

				// Sample rate leaves out T1, the averaging phase, whose samples are not in
				// al_risultati; al_risultati is the caller's list and may already hold earlier values.
				fps = al_risultati.size() / (T - T1);

				al_temp.clear();

				cont_rilevazione = 0;

				// Butterworth
				// creazione parametri del filtro digitale

				fc1 = (Blps / 60.0 / fps);
				fc2 = (Bhps / 60.0 / fps);

				double d_butter;

				coeff_Butt = IirFilterDesignExstrom.design(
						FilterPassType.bandpass, 2, fc1, fc2);
				filtro_ButterWorth = new IirFilter(coeff_Butt);

				i = 0;

				iter_integer = al_risultati.iterator();

				while (iter_integer.hasNext()) 
				{

					
					d_butter = filtro_ButterWorth.step(iter_integer.next());

					al_risultati_Butt.add(d_butter);

					// Drops about two seconds of output, e.g. 60 samples at 30 fps, while the
					// filter settles.
					if (i < (fps * FILTER_STABILIZATION_TIME)) 
					{
						 al_risultati_Butt.remove(0); 
						
						i++;
					}
				}

				s = 0;
				d_max = 0d;
				i_indice_fourier_max = 0;

				iter_double = al_risultati_Butt.iterator();

				while (iter_double.hasNext()) 
				{
					obj_d = iter_double.next();

					// At most 512 entries fit; the unused tail stays zero from the previous fill.
					d_tonalitaRe[s] = obj_d;
					d_tonalitaImm[s] = 0d;

					s++;
				}

				// Cancello i dati inseriti nell'ArrayList
				
				al_risultati_Butt.clear();

				obj_fft.fft(d_tonalitaRe,d_tonalitaImm);

				for (int p = 0; p < (d_tonalitaRe.length / 2); p++) 
				{

					d_tonalita_valore_Ass[p] = (Math.sqrt(Math.pow(d_tonalitaRe[p], 2) + Math.pow(d_tonalitaImm[p], 2)));
					if (d_tonalita_valore_Ass[p] > d_max) 
					{
						d_max = d_tonalita_valore_Ass[p];

						i_indice_fourier_max = p;
					}
				}

				// Bin width in Hz, e.g. 30 fps over 512 points is about 0.0586 Hz, so bin 20 gives
				// 60*20*0.0586, about 70 bpm.
				d_fr = fps / d_tonalitaRe.length;

				beat = 60 * (i_indice_fourier_max * d_fr);

				Arrays.fill(d_tonalita_valore_Ass, 0.0);

				Arrays.fill(d_tonalitaRe, 0.0);

				Arrays.fill(d_tonalitaImm, 0.0);

			}
		} catch (Exception e) 
		{
			// A failed batch gives no beat and leaves no samples behind for the next one.
			Log.e(tag, "Elaborazione non riuscita: " + e);
			al_risultati_Butt.clear();
			Arrays.fill(d_tonalitaRe, 0.0);

		}

		return (beat);

	}

	public static int getContatore() 
	{
		// Progress as a whole percent of 512 samples, e.g. 256 gives 50.
		return (int) (((float) cont_rilevazione / 512) * 100);
	}

}
