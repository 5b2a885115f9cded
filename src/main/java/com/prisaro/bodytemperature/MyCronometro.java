/*
 * Stopwatch that sums wall-clock milliseconds over start and stop spans; every change and read
 * happens under the object's lock.
 */
package com.prisaro.bodytemperature;

public class MyCronometro 
{

	private long avviato_a;

	private long contatore;

	private boolean avanzando;

	public MyCronometro() 
	{
		azzera();
	}

	public void azzera() 
	{
		synchronized (this) 
		{
			contatore = 0;

			avanzando = false;
		}
	}

	public void avanza() 
	{
		synchronized (this) 
		{
			avviato_a = System.currentTimeMillis();

			avanzando = true;
		}
	}

	public void ferma() 
	{
		synchronized (this) 
		{
			contatore += System.currentTimeMillis() - avviato_a;
			
			avanzando = false;
		}
	}

	public void avanzaDaCapo() 
	{
		azzera();
		avanza();
	}

	public long leggi() 
	{
		synchronized (this) 
		{
			// While running, the open span is added: with 1500 ms stored and a start 200 ms ago,
			// it returns 1700.
			return avanzando ? contatore + System.currentTimeMillis()- avviato_a : contatore;
		}
	}

	@Override
	public String toString() 
	{
		return "" + leggi();
	}
}
