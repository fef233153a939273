/*
 * States RecorderActivity moves through across camera setup, recording and playback.
 */
package com.solvidor.TimeToCall.messaging_ui.video;

enum RecorderState {
    InitingCamera, IdleRecorder, Recording, Player, Finishing, DownloadingResource
};
