package org.privetro;

import android.app.Dialog;
import android.content.Context;

/**
 * The help dialog of the settings menu. SettingsMenuClickListener fills it from TOPICS, one row of
 * {icon, title, description} per topic.
 */
public class HelpDialog extends Dialog {

  public static final int[][] TOPICS = {
      {R.drawable.ic_brushes, R.string.help_brush_title, R.string.help_brush_desc},
      {R.drawable.ic_layers, R.string.help_layers_title, R.string.help_layers_desc},
      {R.drawable.ic_undo, R.string.help_undo_title, R.string.help_undo_desc},
      {R.drawable.ic_settings, R.string.help_zoom_title, R.string.help_zoom_desc},
  };

  public HelpDialog(Context context, int themeResId) {
    super(context, themeResId);
  }
}
