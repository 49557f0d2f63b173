/*
 * Calls isTransitioningToPip on a picture-in-picture UI state and discards the boolean it returns.
 */
package org.privetro.billing;

import android.app.PictureInPictureUiState;

public abstract class BillingManager$$ExternalSyntheticApiModelOutline0 {
    public static void m(PictureInPictureUiState pictureInPictureUiState) {
        pictureInPictureUiState.isTransitioningToPip();
    }
}
