package com.solvidor.messaging.proxies;

/**
 * Calls AmazonS3Client.shutdown on the owner's s3Client.
 */
class ClientShutdownThread implements Runnable{
	
	/**
	 * Holds the task only to reach its s3Client from the new thread.
	 */
	final ClientShutdownTask	owner;

	ClientShutdownThread(ClientShutdownTask owner){
		this.owner = owner;
	}

	@Override
	public void run(){
		owner.s3Client.shutdown();
	}
}
