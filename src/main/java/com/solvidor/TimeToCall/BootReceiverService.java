/*
 * Starts the application's components after boot once the shared SolvidorMobile instance reports
 * that it is initialized. onCreate runs onApplicationReady at once if it already is, and otherwise
 * registers this service as a listener so that the same method runs later. onApplicationReady
 * starts SolvidorMobile for the application context, then the VoXIP receiver service, then a
 * StartupTask. onStartCommand only chooses the restart mode, from the remote config flag
 * ENABLE_STICKY_SERVICE.
 */
package com.solvidor.TimeToCall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solvidor.TimeToCall.VoXIP.VoXIPReceiverService;
import com.solvidor.components.SolvidorService;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.Logger;

/**
 * Service started by the boot receiver. Once the application is ready it
 * starts the application components, the VoXIP receiver service and the startup task.
 */
public class BootReceiverService extends SolvidorService implements ApplicationReadyListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SolvidorMobile vm = SolvidorMobile.getInstance();
        if (vm.isInitialized()){
            Logger.getInstance().info("BootReceiverService:onCreate - application is ready");
            onApplicationReady(vm);
        } else {
            Logger.getInstance().info("BootReceiverService:onCreate - application is not ready, setting listener");
            vm.addListener(this);
        }

    }
    
    @Override
    public void onApplicationReady(SolvidorMobile vmInst) {
    	Logger.getInstance().info("BootReceiverService:onApplicationReady ");
    	Context appContext = getApplicationContext();
    	SolvidorMobile.forContext(appContext).start();
    	VoXIPReceiverService.start();
    	StartupTask task = new StartupTask(this);
        task.execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        super.onStartCommand(intent, flags, startId);

        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // A missing setting defaults to false, which gives START_NOT_STICKY, so the system does
        // not recreate the service after killing it; START_STICKY asks it to.
        boolean enableStickyService = remoteConfig.getSettings().getBoolean("ENABLE_STICKY_SERVICE", false);
        int serviceRestart;
        if (enableStickyService){
            Logger.getInstance().info("BootReceiverService: service is sticky");
            serviceRestart = Service.START_STICKY;
        } else {
            Logger.getInstance().info("BootReceiverService: service is not sticky");
            serviceRestart = Service.START_NOT_STICKY;
        }
        return serviceRestart;
    }

}
