package org.privetro.screen;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.privetro.R;

/**
 * One class serves two buttons, chosen by classId. 0 pops this screen, and any other value opens
 * the offer dialog.
 */
public final class CoffeeScreenClickListener implements View.OnClickListener {

    public final CoffeeScreen screen;
    public final int classId;

    public CoffeeScreenClickListener(CoffeeScreen screen, int classId) {
        this.classId = classId;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (classId) {
            case 0 -> {
                CoffeeScreen screen = this.screen;
                // A click before the screen is attached is ignored.
                if (screen.host != null) {
                    screen.host.screenHost.pop();
                }
            }
            default -> {
                CoffeeScreen coffeeScreen = this.screen;
                // Without a listener no dialog opens, since the offer action needs the listener to
                // reach the activity.
                if (coffeeScreen.listener != null) {
                    View offerView = LayoutInflater.from(coffeeScreen.getContext()).inflate(R.layout.dialog_coffee_offer, coffeeScreen, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(coffeeScreen.getContext());
                    builder.setTitle(R.string.coffee_offer_title);
                    builder.setView(offerView);
                    builder.setNegativeButton(R.string.coffee_offer_close, null);
                    Dialog dialog = builder.create();
                    // The action gets the dialog so it can dismiss it. classId 0 selects the
                    // rewarded-ad branch.
                    offerView.findViewById(R.id.coffee_offer_action).setOnClickListener(new CoffeeOfferClickListener(coffeeScreen, dialog, 0));
                    dialog.show();
                    return;
                }
            }
        }
    }
}
