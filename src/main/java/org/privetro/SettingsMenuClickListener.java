/*
 * Handles the menu's fixed rows by kind: 0 the close button, 1 help, 2 the canvas size sheet's
 * scrim, 3 sharing the app's store link, and any other kind opening the app's store page. It holds
 * only the menu and reaches the activity through menu.mContext and the menu's listener.
 */
package org.privetro;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.privetro.style.StylesFactory;

public final class SettingsMenuClickListener implements View.OnClickListener {
  public final int kind;
  public final SettingsMenu menu;
  public SettingsMenuClickListener(final SettingsMenu menu,final int kind) {
    this.kind = kind;
    this.menu = menu;
  }

  @Override
  public final void onClick(View v) {
    final SettingsMenu menu = this.menu;
    switch (this.kind) {
      case 0:
        final AdsListener l = menu.listener;
        // With no listener set, the close button does nothing.
        if (l != null) {
          // The activity's listener removes the menu from the overlay and clears its field.
          l.onClose();
        }
        break;
      case 1:
        final Context context = menu.mContext;
        final Dialog dialog = new HelpDialog(context, R.style.Theme_Privetro_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.help);
        final ViewGroup topics = dialog.findViewById(R.id.help_topics);
        final int[][] allTopics = HelpDialog.TOPICS;
        // Shows only the first four entries of HelpDialog.TOPICS, so that array needs at least
        // four; each entry holds icon, title and description resource ids in that order.
        for (int i = 0; i < 4; i++) {
          final int[] topic = allTopics[i];
          final View item = LayoutInflater.from(context).inflate(R.layout.item_help_topic, topics, false);
          ((ImageView) item.findViewById(R.id.topic_icon)).setImageResource(topic[0]);
          ((TextView) item.findViewById(R.id.topic_title)).setText(topic[1]);
          final TextView desc = item.findViewById(R.id.topic_desc);
          final int descRes = topic[2];
          // The brush description takes BRUSHES.length - 1 as its format argument, and every other
          // description is used without arguments.
          desc.setText(descRes == R.string.help_brush_desc
              ? context.getString(descRes, StylesFactory.BRUSHES.length - 1)
              : context.getString(descRes));
          topics.addView(item);
        }
        dialog.findViewById(R.id.button_close).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        break;
      case 2:
        // Tapping outside the sheet closes it through the same path a row pick uses.
        menu.closeCanvasSizeSheet();
        break;
      case 3:
        final android.content.Intent sendIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The link is built from the installed package name, so it follows whatever package the
        // app is installed under.
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + menu.mContext.getPackageName());
        menu.mContext.startActivity(android.content.Intent.createChooser(sendIntent, menu.getContext().getString(R.string.settings_share_app)));
        break;
      default:
        final android.content.Intent marketIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + menu.mContext.getPackageName()));
        // Falls back to the web store link when no app handles market: URIs (resolveActivity sees
        // no other app's handler from API 30 on, so the failed start is caught instead).
        try {
          menu.mContext.startActivity(marketIntent);
        } catch (android.content.ActivityNotFoundException e) {
          menu.mContext.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + menu.mContext.getPackageName())));
        }
        break;
    }
  }
}
