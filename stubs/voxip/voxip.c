/*
 * Stand-in for libVoXIP, the native SIP and media engine behind VoXIPService (a native library
 * that can't be had). It implements every native method the Java declares and drives the Java
 * callbacks (JNIVoXIPCallBack, TimerWrapper, the VxJDeviceLayer observers) as the engine would,
 * with no sound, video or network: registration succeeds when the device has a network and the
 * server name resolves, calls connect at once and are confirmed a moment later, and the confirmation
 * and call time limits run on TimerWrapper's timers.
 * Built by the pom with gcc into libVoXIP.so.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* eVoipState codes (VOIPManagerAndroid/eVoipState.java) */
#define RegState_ReadyToRegister 100
#define RegState_Registered 101
#define RegState_UnRegistered 103
#define RegState_UnRegisteredErr 104
#define CallState_NewCallBegan 200
#define CallState_In_Progress 201
#define CallState_Ringing 202
#define CallState_Connected 203
#define CallState_Confirmed 205
#define CallState_AlertIncoming 206
#define CallState_OnHold 208
#define CallState_OnHold_GSM 210
#define CallState_GSM_End 211
#define CallState_BalanceAlert 214
#define CallState_SpeakerOn 215
#define CallState_EarpieceOn 216
#define CallState_BluetoothOn 217
#define CallState_MuteOn 219
#define CallState_MuteOff 220
#define CallState_DtmfSent 221
#define CallState_QualityReport 222
#define CallState_Inactive 230
#define CallState_Idle_NotReg 233
#define CallState_Idle_General 237
#define CallState_Idle_NoBalance 239
#define ConnectivityChange_None 700 /* + connection type: 0 none, 1 mobile, 2 WiFi */

/* observer ids given to the VxJDeviceLayer observers */
#define NETWORK_OBSERVER 1
#define NATIVE_CALL_OBSERVER 2

#define MAX_CALLS 8
enum { FREE, ALERTING, CONNECTED, HELD, GSM_HELD };
enum { NO_TIMER, TIMER_CONFIRM, TIMER_ALERT, TIMER_END };

struct call {
    char id[128];
    int state, muted, timer, alertSeconds;
};

static struct call calls[MAX_CALLS];
static int maxActiveCalls = 2, expiry = 300, route = -1, dnsResolve = 1;
static int registered, connectionType;
static char server[256];
static struct { char name[16]; int priority; } codecs[8];
static jobject callback, deviceLayer, networkObserver, nativeCallObserver;
static jmethodID sendMessage, timerSchedule, destroyHeap, stopTimerThreads;

#define SERVICE(name) JNICALL Java_com_solvidor_VOIPManagerAndroid_VoXIPService_##name
#define NOOP(name, ...) JNIEXPORT void SERVICE(name)(JNIEnv *env, jclass cls, __VA_ARGS__) {}

static void copy(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* JNIVoXIPCallBack.SendMessage(int, byte[]) */
static void report(JNIEnv *env, int code, const char *data) {
    if (!callback || (*env)->ExceptionCheck(env)) return;
    jsize length = (jsize)strlen(data);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *)data);
    (*env)->CallVoidMethod(env, callback, sendMessage, code, bytes);
    (*env)->DeleteLocalRef(env, bytes);
}

static void reportCall(JNIEnv *env, int code, struct call *c, const char *param) {
    char data[256];
    if (param) snprintf(data, sizeof data, "{\"CID\":\"%s\",\"Param\":\"%s\"}", c->id, param);
    else snprintf(data, sizeof data, "{\"CID\":\"%s\"}", c->id);
    report(env, code, data);
}

static struct call *findCall(JNIEnv *env, jstring id) {
    char wanted[128];
    copy(env, id, wanted, sizeof wanted);
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].state != FREE && strcmp(calls[i].id, wanted) == 0) return &calls[i];
    return NULL;
}

static int activeCalls(void) {
    int n = 0;
    for (int i = 0; i < MAX_CALLS; i++) n += calls[i].state != FREE;
    return n;
}

static struct call *newCall(JNIEnv *env, jstring id, int state) {
    if (activeCalls() >= maxActiveCalls) return NULL;
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].state == FREE) {
            memset(&calls[i], 0, sizeof calls[i]);
            copy(env, id, calls[i].id, sizeof calls[i].id);
            calls[i].state = state;
            return &calls[i];
        }
    return NULL;
}

static int heapOf(struct call *c) { return (int)(c - calls) + 1; }

static void schedule(JNIEnv *env, struct call *c, int timer, int seconds) {
    c->timer = timer;
    (*env)->CallIntMethod(env, callback, timerSchedule, heapOf(c), seconds * 1000);
}

static void endCall(JNIEnv *env, struct call *c, int code) {
    if (c->timer != NO_TIMER) (*env)->CallIntMethod(env, callback, destroyHeap, heapOf(c));
    c->state = FREE;
    reportCall(env, code, c, NULL);
}

static void endAllCalls(JNIEnv *env) {
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].state != FREE) endCall(env, &calls[i], CallState_Inactive);
}

static jobject callObject(JNIEnv *env, jobject target, const char *method) {
    jclass cls = (*env)->GetObjectClass(env, target);
    return (*env)->CallObjectMethod(env, target, (*env)->GetMethodID(env, cls, method, "()Ljava/lang/Object;"));
}

static int startObserving(JNIEnv *env, jobject observer, int id) {
    jclass cls = (*env)->GetObjectClass(env, observer);
    return (*env)->CallIntMethod(env, observer, (*env)->GetMethodID(env, cls, "StartObserving", "(I)I"), id);
}

static void stopObserving(JNIEnv *env, jobject *observer) {
    if (!*observer) return;
    jclass cls = (*env)->GetObjectClass(env, *observer);
    (*env)->CallVoidMethod(env, *observer, (*env)->GetMethodID(env, cls, "StopObserving", "()V"));
    (*env)->DeleteGlobalRef(env, *observer);
    *observer = NULL;
}

static void setRef(JNIEnv *env, jobject *ref, jobject value) {
    if (*ref) (*env)->DeleteGlobalRef(env, *ref);
    *ref = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

/* the server name resolves through VxJDeviceLayer.VxJDNSResolveAsJson to a non-empty array */
static int serverResolves(JNIEnv *env) {
    if (!dnsResolve) return 1;
    jobject resolver = callObject(env, deviceLayer, "getDNSResolver");
    jmethodID resolve = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, resolver), "VxJDNSResolveAsJson",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring json = (jstring)(*env)->CallObjectMethod(env, resolver, resolve, (*env)->NewStringUTF(env, server));
    char addresses[512];
    copy(env, json, addresses, sizeof addresses);
    return strcmp(addresses, "[]") != 0;
}

static void doRegister(JNIEnv *env) {
    if (!deviceLayer || connectionType == 0 || !serverResolves(env)) {
        registered = 0;
        report(env, RegState_UnRegisteredErr, "no data");
        return;
    }
    char data[64];
    registered = 1;
    snprintf(data, sizeof data, "{\"Expiry\":\"%d\",\"ResetKATimer\":\"true\"}", expiry);
    report(env, RegState_Registered, data);
}

static void observerUpdate(JNIEnv *env, int observerId, int state) {
    if (observerId == NETWORK_OBSERVER && state != connectionType) {
        int wasConnected = connectionType != 0;
        connectionType = state;
        report(env, ConnectivityChange_None + state, "no data");
        if (state == 0 && registered) {
            registered = 0;
            report(env, RegState_UnRegisteredErr, "no data");
        } else if (state != 0 && !wasConnected) {
            report(env, RegState_ReadyToRegister, "no data");
        }
    } else if (observerId == NATIVE_CALL_OBSERVER) {
        /* a GSM call holds the VoIP calls (1 = GSM call connected, 0 = none) */
        for (int i = 0; i < MAX_CALLS; i++) {
            if (state == 1 && calls[i].state == CONNECTED) {
                calls[i].state = GSM_HELD;
                reportCall(env, CallState_OnHold_GSM, &calls[i], "Change");
            } else if (state == 0 && calls[i].state == GSM_HELD) {
                calls[i].state = HELD;
                reportCall(env, CallState_GSM_End, &calls[i], "Change");
            }
        }
    }
}

JNIEXPORT jstring SERVICE(GetVoxipVersionNative)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "VoXIP stand-in 5.64 (595)");
}

JNIEXPORT void SERVICE(StartVoXIP)(JNIEnv *env, jclass cls, jobject context, jobject layer) {
    setRef(env, &deviceLayer, layer);
}

JNIEXPORT void SERVICE(SetCallbackNative)(JNIEnv *env, jclass cls, jobject cb) {
    setRef(env, &callback, cb);
    jclass type = (*env)->GetObjectClass(env, cb);
    sendMessage = (*env)->GetMethodID(env, type, "SendMessage", "(I[B)V");
    timerSchedule = (*env)->GetMethodID(env, type, "timerSchedule", "(II)I");
    destroyHeap = (*env)->GetMethodID(env, type, "destroyHeap", "(I)I");
    stopTimerThreads = (*env)->GetMethodID(env, type, "stopTimerThreads", "()I");
}

JNIEXPORT void SERVICE(initVOIPServicesNative)(JNIEnv *env, jclass cls, jstring brand, jstring model, jstring device,
        jstring manufacturer, jstring platform, jstring osVersion, jstring appName, jstring appVersion) {
    if (!deviceLayer) return;
    jobject connectivity = callObject(env, deviceLayer, "getConnectivity");
    setRef(env, &networkObserver, callObject(env, connectivity, "getNetworkObserver"));
    setRef(env, &nativeCallObserver, callObject(env, connectivity, "getNativeCallObserver"));
    connectionType = startObserving(env, networkObserver, NETWORK_OBSERVER);
    report(env, ConnectivityChange_None + connectionType, "no data");
    startObserving(env, nativeCallObserver, NATIVE_CALL_OBSERVER);
    report(env, connectionType ? RegState_ReadyToRegister : RegState_UnRegisteredErr, "no data");
}

JNIEXPORT void SERVICE(DestroyNative)(JNIEnv *env, jclass cls) {
    endAllCalls(env);
    registered = 0;
    stopObserving(env, &networkObserver);
    stopObserving(env, &nativeCallObserver);
    if (callback) (*env)->CallIntMethod(env, callback, stopTimerThreads);
    setRef(env, &deviceLayer, NULL);
    setRef(env, &callback, NULL);
}

JNIEXPORT void SERVICE(RegisterNative)(JNIEnv *env, jclass cls, jstring s, jstring p, jstring u, jstring pwd) {
    copy(env, s, server, sizeof server);
    doRegister(env);
}

JNIEXPORT void SERVICE(UpdateSipServerNative)(JNIEnv *env, jclass cls, jstring s, jstring p, jstring u, jstring pwd) {
    copy(env, s, server, sizeof server);
    if (registered) doRegister(env);
}

JNIEXPORT void SERVICE(RegisterRequestNative)(JNIEnv *env, jclass cls) {
    if (server[0]) doRegister(env);
}

JNIEXPORT void SERVICE(UnRegisterNative)(JNIEnv *env, jclass cls) {
    registered = 0;
    report(env, RegState_UnRegistered, "no data");
}

static void makeCall(JNIEnv *env, jstring callId) {
    struct call *c = registered ? newCall(env, callId, CONNECTED) : NULL;
    if (!c) {
        struct call failed = {0};
        copy(env, callId, failed.id, sizeof failed.id);
        reportCall(env, registered ? CallState_Idle_General : CallState_Idle_NotReg, &failed, NULL);
        return;
    }
    reportCall(env, CallState_NewCallBegan, c, "Change");
    reportCall(env, CallState_In_Progress, c, "Change");
    reportCall(env, CallState_Ringing, c, "Change");
    reportCall(env, CallState_Connected, c, "Change");
    schedule(env, c, TIMER_CONFIRM, 1);
}

JNIEXPORT void SERVICE(MakeCallNative)(JNIEnv *env, jclass cls, jstring callId, jstring number) {
    makeCall(env, callId);
}

JNIEXPORT void SERVICE(MakeVideoCallNative)(JNIEnv *env, jclass cls, jstring callId, jstring number) {
    makeCall(env, callId);
}

/* the incoming call that a call push announced */
JNIEXPORT void SERVICE(getIncomingCallNative)(JNIEnv *env, jclass cls, jstring callId) {
    int waiting = activeCalls() > 0;
    struct call *c = registered && callId ? newCall(env, callId, ALERTING) : NULL;
    if (!c) return;
    char data[256];
    /* the caller is not known without signalling */
    snprintf(data, sizeof data, "{\"CID\":\"%s\",\"Number\":\"\",\"Waiting\":%s}", c->id, waiting ? "true" : "false");
    report(env, CallState_AlertIncoming, data);
}

static void answer(JNIEnv *env, jstring callId) {
    struct call *c = findCall(env, callId);
    if (c && c->state == ALERTING) {
        c->state = CONNECTED;
        reportCall(env, CallState_Connected, c, "Change");
        schedule(env, c, TIMER_CONFIRM, 1);
    }
}

JNIEXPORT void SERVICE(AnswerNative)(JNIEnv *env, jclass cls, jstring callId) { answer(env, callId); }

JNIEXPORT void SERVICE(AnswerVideoNative)(JNIEnv *env, jclass cls, jstring callId) { answer(env, callId); }

static void hangup(JNIEnv *env, jstring callId) {
    struct call *c = findCall(env, callId);
    if (c) endCall(env, c, CallState_Inactive);
}

JNIEXPORT void SERVICE(HangupNative)(JNIEnv *env, jclass cls, jstring callId) { hangup(env, callId); }

JNIEXPORT void SERVICE(RejectNative)(JNIEnv *env, jclass cls, jstring callId, jint reason) { hangup(env, callId); }

JNIEXPORT void SERVICE(TransferCallNative)(JNIEnv *env, jclass cls, jstring callId, jstring number) { hangup(env, callId); }

JNIEXPORT void SERVICE(HangupAllCallsNative)(JNIEnv *env, jclass cls) { endAllCalls(env); }

JNIEXPORT void SERVICE(HoldNative)(JNIEnv *env, jclass cls, jstring callId, jboolean hold) {
    struct call *c = findCall(env, callId);
    if (c && (c->state == CONNECTED || c->state == HELD)) {
        c->state = hold ? HELD : CONNECTED;
        reportCall(env, hold ? CallState_OnHold : CallState_Connected, c, "Change");
    }
}

JNIEXPORT void SERVICE(SetMuteNative)(JNIEnv *env, jclass cls, jstring callId) {
    struct call *c = findCall(env, callId);
    if (c) {
        c->muted = !c->muted;
        reportCall(env, c->muted ? CallState_MuteOn : CallState_MuteOff, c, "Change");
    }
}

JNIEXPORT void SERVICE(SendDTMFNative)(JNIEnv *env, jclass cls, jstring dtmf, jboolean playSound, jstring callId) {
    struct call *c = findCall(env, callId);
    if (c && c->state == CONNECTED) {
        char digits[32];
        copy(env, dtmf, digits, sizeof digits);
        reportCall(env, CallState_DtmfSent, c, digits);
    }
}

/* routes: 0 earpiece, 1 speaker, 2 bluetooth; reported for each answered call */
JNIEXPORT void SERVICE(SetMediaNative)(JNIEnv *env, jclass cls, jint newRoute) {
    static const int states[] = {CallState_EarpieceOn, CallState_SpeakerOn, CallState_BluetoothOn};
    route = newRoute;
    for (int i = 0; i < MAX_CALLS && route >= 0 && route <= 2; i++)
        if (calls[i].state >= CONNECTED) reportCall(env, states[route], &calls[i], "Change");
}

JNIEXPORT jboolean SERVICE(GetLoudspeakerStatusNative)(JNIEnv *env, jclass cls) { return route == 1; }

/* answers with the state of each call, marked as a state reply */
JNIEXPORT void SERVICE(GetCurrentStateNative)(JNIEnv *env, jclass cls) {
    for (int i = 0; i < MAX_CALLS; i++)
        if (calls[i].state == CONNECTED || calls[i].state == HELD)
            reportCall(env, calls[i].state == HELD ? CallState_OnHold : CallState_Connected, &calls[i], "State");
}

/* the call may last secondsLeft more seconds; alertSeconds before the end it is alerted */
JNIEXPORT void SERVICE(SetCallTimoutAlertNative)(JNIEnv *env, jclass cls, jstring callId, jint secondsLeft, jint alertSeconds) {
    struct call *c = findCall(env, callId);
    if (!c || !callback) return;
    c->alertSeconds = alertSeconds;
    if (alertSeconds > 0 && secondsLeft > alertSeconds) schedule(env, c, TIMER_ALERT, secondsLeft - alertSeconds);
    else schedule(env, c, TIMER_END, secondsLeft);
}

JNIEXPORT void JNICALL Java_com_solvidor_VOIPManagerAndroid_TimerWrapper_TimerFire(JNIEnv *env, jclass cls, jint heap) {
    if (heap < 1 || heap > MAX_CALLS) return;
    struct call *c = &calls[heap - 1];
    if (c->state == FREE || c->timer == NO_TIMER) return;
    if (c->timer == TIMER_CONFIRM) {
        reportCall(env, CallState_Confirmed, c, "Change");
    } else if (c->timer == TIMER_ALERT) {
        reportCall(env, CallState_BalanceAlert, c, "Change");
        schedule(env, c, TIMER_END, c->alertSeconds);
    } else {
        endCall(env, c, CallState_Idle_NoBalance);
    }
}

JNIEXPORT void JNICALL Java_com_solvidor_VxJDeviceLayer_VxJObserver_UpdateStateValue(JNIEnv *env, jclass cls, jint id, jint state) {
    observerUpdate(env, id, state);
}

JNIEXPORT void JNICALL Java_com_solvidor_VxJDeviceLayer_VxJIntentObserver_UpdateObserverNative(JNIEnv *env, jclass cls, jint id, jint state) {
    observerUpdate(env, id, state);
}

JNIEXPORT void SERVICE(SetCodecPriorityNative)(JNIEnv *env, jclass cls, jstring name, jint priority) {
    char wanted[16];
    copy(env, name, wanted, sizeof wanted);
    for (int i = 0; i < 8; i++)
        if (!codecs[i].name[0] || strcmp(codecs[i].name, wanted) == 0) {
            strcpy(codecs[i].name, wanted);
            codecs[i].priority = priority;
            return;
        }
}

/* the codec is the enabled one of highest priority; with no media there is no delay, loss or traffic */
JNIEXPORT void SERVICE(GetQualityNative)(JNIEnv *env, jclass cls, jstring callId) {
    struct call *c = findCall(env, callId);
    int best = -1;
    for (int i = 0; i < 8; i++)
        if (codecs[i].priority > 0 && (best < 0 || codecs[i].priority > codecs[best].priority)) best = i;
    if (!c || c->state < CONNECTED) return;
    char data[256];
    snprintf(data, sizeof data, "{\"CID\":\"%s\",\"Codec\":\"%s\",\"RTT\":0,\"BW\":0,\"PL\":0,\"Jitter\":0}",
             c->id, best < 0 ? "" : codecs[best].name);
    report(env, CallState_QualityReport, data);
}

JNIEXPORT void SERVICE(SetDesiredRegExpirationNative)(JNIEnv *env, jclass cls, jint seconds) { expiry = seconds; }

JNIEXPORT void SERVICE(SetMaxActiveCallsNative)(JNIEnv *env, jclass cls, jint n) { maxActiveCalls = n < MAX_CALLS ? n : MAX_CALLS; }

JNIEXPORT void SERVICE(SetDnsResolveEnabledNative)(JNIEnv *env, jclass cls, jboolean enabled) { dnsResolve = enabled; }

JNIEXPORT void SERVICE(CrashTestNative)(JNIEnv *env, jclass cls) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "VoXIP crash test");
}

/* the camera is the one asked for; nothing is captured */
JNIEXPORT jint SERVICE(StartCameraNative)(JNIEnv *env, jclass cls, jint index, jint width, jint height, jint rate) { return index; }

/* settings and media the stand-in has no use for: no sound, video, codecs or files */
JNIEXPORT void SERVICE(StartProfiling)(JNIEnv *env, jclass cls) {}
JNIEXPORT void SERVICE(StopProfiling)(JNIEnv *env, jclass cls) {}
NOOP(CameraOrientationChangedNative, jint a, jint b, jstring c)
NOOP(ChangeCameraNative, jboolean a, jstring b)
NOOP(GetVideoQualityNative, jstring a)
NOOP(MoveCallToUIFrontNative, jstring a, jboolean b)
NOOP(SetAnswerIntersectingNative, jboolean a)
NOOP(SetAudioFileNameForRecordingNative, jstring a)
NOOP(SetAudioFileNameToSendNative, jstring a)
NOOP(SetAudioProcessingConfigNative, jstring a)
NOOP(SetBackgroundRegistrationNative, jboolean a)
NOOP(SetBackgroundRegistrationNativeAdditional, jboolean a, jboolean b, jint c)
NOOP(SetDeveloperModeEnableNative, jboolean a)
NOOP(SetDeviceTypeOpenSlesNative, jboolean a)
NOOP(SetDisplayNameNative, jstring a)
NOOP(SetILBCEnabledNative, jboolean a)
NOOP(SetISACEnabledNative, jboolean a)
NOOP(SetInitialParams, jboolean a, jboolean b, jboolean c, jboolean d, jboolean e, jstring f, jboolean g, jint h,
     jboolean i, jstring j, jstring k, jint l, jboolean m)
NOOP(SetInstanceId, jint a)
NOOP(SetIsReceivingRemoteHoldMusicNative, jboolean a)
NOOP(SetMergedCallEnabledNative, jstring a, jboolean b)
NOOP(SetOPUSEnabledNative, jboolean a)
NOOP(SetOPUSStereoEnabledNative, jboolean a)
NOOP(SetPCMUEnabledNative, jboolean a)
NOOP(SetPlayAudioFromFileModeEnabledNative, jboolean a)
NOOP(SetPlayVideoFromFileModeEnabledNative, jboolean a)
NOOP(SetRecordAudioToFileModeEnabledNative, jboolean a)
NOOP(SetRecordVideoToFileModeEnabledNative, jboolean a)
NOOP(SetSendSolvidorLegacyCustomHeadersNative, jboolean a)
NOOP(SetShouldCensorSMSLogsNative, jboolean a)
NOOP(SetTestCaseNumberNative, jstring a)
NOOP(SetTreatAudioInterruptAsGsmNative, jboolean a)
NOOP(SetUpBreakpad, jstring a)
NOOP(SetUseRegisterBasedReadyForCallNative, jboolean a)
NOOP(SetVideoEnvironmentParamsNative, jobject a, jobject b, jobject c, jboolean d)
NOOP(SetVideoFileNameForRecordingNative, jstring a)
NOOP(SetVideoFileNameToSendNative, jstring a)
NOOP(SetWifiMACNative, jstring a)
NOOP(SetlocalVideoViewSizeNative, jint a, jint b)
NOOP(StartLocalRenderNative, jint a, jobject b, jboolean c, jboolean d)
NOOP(StartRemoteRenderNative, jint a, jobject b)
NOOP(StartVideoNative, jobject a, jstring b, jobject c, jobject d)
NOOP(StopCameraNative, jint a)
NOOP(StopLocalRenderNative, jint a)
NOOP(StopRemoteRenderNative, jint a)
NOOP(StopVideoNative, jstring a)
