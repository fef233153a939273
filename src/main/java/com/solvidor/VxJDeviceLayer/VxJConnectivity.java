/*
 * Wraps the telephony and connectivity system services: it answers carrier, call-state and
 * network-type queries directly and owns four observers that report changes as numbers. One
 * VxPhoneStateListener serves both the native-call and GSM-signal observers. Their start and stop
 * calls each set or clear one bit in listenFlags and then re-register the listener with the
 * combined mask, so either can be toggled without cancelling the other. Call-state and signal
 * callbacks flow from the listener into the matching observer's UpdateObserver, and
 * StopVxJConnectivity detaches the listener from all events.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

public class VxJConnectivity
{
		private Context         context	= null;
		private TelephonyManager	telephonyManager = null;
		private VxPhoneStateListener	phoneStateListener = null;
		
		/**
		 * Package-visible so the nested listener can push call-state and signal updates into these
		 * observers.
		 */
		VxJObserver	networkObserver = null;
		VxJObserver	nativeCallObserver = null;
		VxJObserver  gsmSignalObserver = null;
		VxJObserver  wifiSignalObserver = null;
		
		/**
		 * Bitmask of the PhoneStateListener events currently wanted, one bit per start/stop pair.
		 * Example: starting call observation and then signal observation gives LISTEN_CALL_STATE |
		 * LISTEN_SIGNAL_STRENGTHS, and stopping the call observer afterwards leaves only
		 * LISTEN_SIGNAL_STRENGTHS.
		 */
		int listenFlags = 0;
		
		public VxJConnectivity(Context context)
		{
				VoXIPLogger.LogScopeEnter();
				this.context = context;
				telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				phoneStateListener = new VxPhoneStateListener(this);
				
				networkObserver = new VxJNetworkObserver(context);
				nativeCallObserver = new VxJNativeCallObserver(this);
				gsmSignalObserver = new VxJGSMSignalObserver(this);
				wifiSignalObserver = new VxJWiFiSignalObserver(context);
				VoXIPLogger.LogScopeExit();
		}
		
		public String  getCarrierName()
		{
				return telephonyManager.getNetworkOperatorName();
		}
		
		public Object getNetworkObserver()
		{
				return networkObserver;
		}

		public Object getNativeCallObserver()
		{
				return nativeCallObserver;
		}

		public Object getGSMSignalObserver()
		{
			return gsmSignalObserver;
		}

		public Object getWiFiSignalObserver()
		{
			return wifiSignalObserver;
		}
		
		
		public void startNativeCallObserver()
		{
			// The whole mask is passed because each listen call replaces this listener's earlier
			// registration; passing this flag alone would drop signal-strength events.
			listenFlags |= PhoneStateListener.LISTEN_CALL_STATE;
			telephonyManager.listen(phoneStateListener, listenFlags);
		}
		
		public void stopNativeCallObserver()
		{
			// When the mask reaches 0, this call has the same effect as LISTEN_NONE.
			listenFlags &= ~PhoneStateListener.LISTEN_CALL_STATE;
			telephonyManager.listen(phoneStateListener, listenFlags);
		}
		

		public void startGSMSignalObserver()
		{
			listenFlags |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
			telephonyManager.listen(phoneStateListener, listenFlags);
		}
		
		public void stopGSMSignalObserver()
		{
			listenFlags &= ~PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
			telephonyManager.listen(phoneStateListener, listenFlags);
		}
		
		public boolean  isNativeCallActive()
		{
				return(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
		}

		
		public boolean IsNetworkCDMA()
		{
			// Logs the network type, but the result depends on the phone type, which is the
			// handset's radio rather than the current data bearer.
			VoXIPLogger.LogDebug("state = " + telephonyManager.getNetworkType());
			return (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
		}
		
		public boolean  isOn3G()
		{
				// True for any active network that is not WiFi, not only 3G links; with no active
				// network the result is false.
				ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				boolean	ret_val = false;
				if (ni != null)
				{
						ret_val = (ni.getType() != ConnectivityManager.TYPE_WIFI);
				}

				return ret_val;
		}
		
		/**
		 * The checks run in order: API level 9 or lower rules out video; WiFi or no active network
		 * allows it; only on a mobile link is the network type consulted.
		 */
		public boolean  isVideoNetworkAllowed()
		{
				// first: if API <= 9 => not allowed
				if	(Build.VERSION.SDK_INT <= 9)
						return false;
				// second: If we are not on 3G => we are allowed
				if	(!isOn3G())
						return true;
				// all remaining cases: only allowed on specific network types...
				boolean is_allowed = true;
				int state = telephonyManager.getNetworkType();
				VoXIPLogger.LogDebug("state = " + state);
				// Only the listed older bearers block video, and every other type, including
				// unknown, keeps is_allowed true. Example: EDGE over mobile data gives false, and
				// HSPA gives true.
				switch (state)
				{
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_IDEN:
						is_allowed = false;
						break;
				}
				return(is_allowed);
		}
		
		public int  getNetworkType()
		{
				return telephonyManager.getNetworkType();
		}
		
		public String  getNetworkTypeName()
		{
				// Types without a named constant in this switch are matched by their integer
				// value. Anything unmatched, including unknown, comes back as its decimal number,
				// so 0 gives "0".
				int state = telephonyManager.getNetworkType();
				String strRet;
				switch (state)
				{
				case TelephonyManager.NETWORK_TYPE_1xRTT:
						strRet = "CDMA-1xRTT";
						break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
						strRet = "CDMA";
						break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
						strRet = "EDGE";
						break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
						strRet = "CDMA-EvDo rev.0";
						break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
						strRet = "CDMA-EvDo rev.A";
						break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
						strRet = "GPRS";
						break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
						strRet = "HSDPA";
						break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
						strRet = "HSPA";
						break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
						strRet = "HSUPA";
						break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
						strRet = "UMTS";
						break;
				case 11:
					 	strRet = "iDEN";
						break;
				case 12:
						strRet = "CDMA-EvDo rev.B";
						break;
				case 13:
					 	strRet = "LTE";
						break;
				case 14:
					 	strRet = "CDMA - eHRPD";
						break;
				case 15:
					 	strRet = "HSPA+";
						break;
					
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
						strRet = Integer.toString(state);
						break;
				}
				return strRet;
		}
		
		public boolean  isIPv6Network()
		{
			return false;
		}
		
		/**
		 * Remembers the last calculated state between callbacks, which lets it tell ringing before
		 * an answer apart from ringing during a call that is already connected.
		 */
		class  VxPhoneStateListener extends PhoneStateListener
		{
				// calculated state: 0 = disconnected, 1 = connected, 2 = ringing
				private int   previousState = TelephonyManager.CALL_STATE_IDLE;
				final VxJConnectivity connectivity;

				VxPhoneStateListener(VxJConnectivity connectivity)
				{
						super();
						this.connectivity = connectivity;
				}
						
				private String callStateName(int state)
				{
						String	strRet = "IDLE";
						switch (state)
						{
							case TelephonyManager.CALL_STATE_IDLE:
									strRet = "IDLE";
									break;
							case TelephonyManager.CALL_STATE_OFFHOOK:
									strRet = "OFFHOOK";
									break;
							case TelephonyManager.CALL_STATE_RINGING:
									strRet = "RINGING";
									break;
						}
						return strRet;
				}
			
				private String calculatedStateName(int calculatedState)
				{
						String	strRet = "DISCONNECTED";
						switch (calculatedState)
						{
							case 0:
									strRet = "DISCONNECTED";
									break;
							case 1:
									strRet = "CONNECTED";
									break;
							case 2:
									strRet = "RINGING";
									break;
						}
						return strRet;
				}
				
				@Override
				public void onCallStateChanged(int state, String incomingNumber)
				{
						super.onCallStateChanged(state, incomingNumber);

						VoXIPLogger.LogDebug("Begin - incomingNumber = " + incomingNumber + ", state = " + callStateName(state) + ", prev calculated state = " + calculatedStateName(previousState));
						
						// check if observer is active and if anything has changed
						if	(connectivity.nativeCallObserver != null)
						{
							   // Captured before the switch so that the change test below can
							   // compare against it.
							   int  oldState = previousState;
							   // implement state machine to support ringing states too
								switch (state)
								{
								case TelephonyManager.CALL_STATE_IDLE:
										previousState = 0;
										break;
								case TelephonyManager.CALL_STATE_RINGING:
									  // if previous state is already CONNECTED, stay in CONNECTED
										if	(previousState != 1)
												previousState = 2;
										break;
								case TelephonyManager.CALL_STATE_OFFHOOK:
										// is offhook due to an outgoing call or to an accepted incoming call...
										// => assume it can only be due to an accepted incoming call
										previousState = 1;
										break;
								}
								
								// only notify if state has changed
								if (oldState != previousState || previousState == 0)
								{
										// IDLE (0) is forwarded on every callback, even when
										// unchanged, while ringing and connected are forwarded
										// only on transitions. Trace: RINGING gives 2 (sent),
										// OFFHOOK gives 1 (sent), a second RINGING stays 1 (not
										// sent), IDLE gives 0 (sent), and a repeated IDLE gives 0
										// (sent again).
										VoXIPLogger.LogDebug("UpdateObserver with state = " + calculatedStateName(previousState));
										connectivity.nativeCallObserver.UpdateObserver(previousState);
								}
						}
				}
				
				@Override
				public void onSignalStrengthsChanged(SignalStrength signalStrength)
				{
					VoXIPLogger.LogDebug("started");
					super.onSignalStrengthsChanged(signalStrength);
					
					// The raw GSM value is forwarded unchanged; VxJObserver passes it on to native
					// code only while an observer id is set.
					int newStrength = signalStrength.getGsmSignalStrength();
					
					connectivity.gsmSignalObserver.UpdateObserver(newStrength);
				}
		}
		
		public void StopVxJConnectivity()
		{
				VoXIPLogger.LogScopeEnter();
				
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

				VoXIPLogger.LogScopeExit();
		}
		
}
