package com.solvidor.TimeToCall;

/**
 * Where the move of the user's data to this version stands.
 */
public enum MigrationState {
    Completed, Migrating, NetworkError, InvalidUser, InvalidHashedEndPointID, GeneralError
}
