/*
 * Alarm kinds with fixed integer codes, so they can travel as an intent extra. fromInteger maps 0
 * to 3 back to constants and returns null for any other value.
 */
package com.solvidor.VOIPManagerAndroid;

enum eVoXIPAlarmType {
	AlarmForRegister(0),
	AlarmForReRegister(1),
	AlarmForReInit(2),
	AlarmForFailureCheck(3);

	private int value;

    private eVoXIPAlarmType(int value) {
	    this.value = value;
    }

    public int value() {
    	return value;
    }

    public static eVoXIPAlarmType fromInteger(int x) {
        switch(x) {
        case 0:
            return AlarmForRegister;
        case 1:
            return AlarmForReRegister;
        case 2:
            return AlarmForReInit;
        case 3:
            return AlarmForFailureCheck;
        }
        return null;
    }
}
