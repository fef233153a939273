package com.solvidor.common.localization;

import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

/**
 * Hands out the app's string table.
 */
public final class LocalizationProvider {

    private LocalizationProvider() {
    }

    public static LocalizedStrings getInstance() {
        return AppStrings.getInstance();
    }
}
