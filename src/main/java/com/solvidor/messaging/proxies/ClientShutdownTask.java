package com.solvidor.messaging.proxies;

import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Implements a {@link Runnable} which starts a new thread running a
 * {@link ClientShutdownThread} to call AmazonS3Client.shutdown on the
 * s3Client field, so the shutdown does not run on the calling thread.
 */
final class ClientShutdownTask implements Runnable {

	final AmazonS3Client	s3Client;

	ClientShutdownTask(AmazonS3Client s3Client){
		this.s3Client = s3Client;
	}

	@Override
	public void run(){
		// Uses a fresh thread on each run, so the main looper that posts this never blocks on
		// shutdown.
		new Thread(new ClientShutdownThread(this)).start();
	}
}
