package com.solvidor.VOIPManagerAndroid;

/** Constants for the current connection type being used */
public class VoXIPDefaults$VoXIPConectionType 
{
	/**
	 * CurrentConnectionType defaults to 0, which equals None.
	 */
	public static final int None	= 0;
	public static final int ThreeG	= 1;
	public static final int WiFi	= 2;
}
