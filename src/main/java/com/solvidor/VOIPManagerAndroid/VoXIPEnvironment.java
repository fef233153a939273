package com.solvidor.VOIPManagerAndroid;

/**
 * Build identification
 */
public class VoXIPEnvironment 
{
	/** Build version */
	public final static String VoXIPBuildVersion = "595";
	/** Git commit the build was made from */
	public final static String VoXIPGitCommit = "bb4b17e99e1b606ba1e88283be187a7534735a54";
}
