/*
 * Validates an input dialog's text when its positive button is tapped, dismissing the dialog only
 * on success and otherwise marking the field with an error. Kind 0 reads a custom canvas width and
 * height from a SettingsMenu dialog, saves them and warns about resizing. Any other kind renames a
 * project file in a ProjectsScreen together with its companion files. It then updates the
 * activity's current project name if that file was open, and reloads the screen's list.
 */
package org.privetro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.privetro.screen.ProjectsScreen;

public final class InputDialogListener implements View.OnClickListener {
  public final int kind;
  public final ViewGroup container;
  public final EditText input;
  public final Object extra;
  public final AlertDialog dialog;
  public InputDialogListener(final ViewGroup container,final EditText input,final Object extra,final AlertDialog dialog,final int kind) {
    this.kind = kind;
    this.container = container;
    this.input = input;
    this.extra = extra;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    final ViewGroup container = this.container;
    final EditText input = this.input;
    final Object extra = this.extra;
    final AlertDialog dialog = this.dialog;
    switch (this.kind) {
      case 0:
        final SettingsMenu menu = (SettingsMenu) container;
        final EditText et_h = (EditText) extra;
        // Validate and apply custom canvas size
        int w = -1, hCustom = -1;
        try {
          w = Integer.parseInt(input.getText().toString().trim());
          // The accepted range is 64 to 4096 inclusive; out-of-range or non-numeric text leaves
          // -1, so "5000" or "abc" marks the field with the range hint.
          if (w < 64 || w > 4096) w = -1;
        } catch (final NumberFormatException ignored) {}
        try {
          hCustom = Integer.parseInt(et_h.getText().toString().trim());
          if (hCustom < 64 || hCustom > 4096) hCustom = -1;
        } catch (final NumberFormatException ignored) {}
        if (w < 0 || hCustom < 0) {
          final String hint = menu.getContext().getString(R.string.canvas_size_range, 64, 4096);
          if (w < 0) input.setError(hint);
          if (hCustom < 0) et_h.setError(hint);
        } else {
          // Height is stored first: width 800 and height 600 save "600x800", the form
          // updateCanvasSizeLabel reads back.
          Prefs.instance.setValue("canvas_size", hCustom + "x" + w);
          menu.updateCanvasSizeLabel();
          dialog.dismiss();
          menu.warnAboutResize();
        }
        break;
      default:
        final ProjectsScreen screen = (ProjectsScreen) container;
        final File file = (File) extra;
        final String desiredInput = input.getText().toString().trim();
        if (desiredInput.isEmpty()) {
          input.setError(screen.getContext().getString(R.string.error_field_empty));
          break;
        }
        // Rejects / \ : * ? " < > | and any dot, so the name stays a single path segment and
        // cannot add its own extension.
        if (desiredInput.matches(".*[/\\\\:*?\"<>|.].*")) {
          input.setError(screen.getContext().getString(R.string.projects_rename_invalid));
          break;
        }
        final String base = "image_" + desiredInput;
        final File parent = file.getParentFile();
        String stem = file.getName();
        final int dot = stem.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character whole; "image_cat.png" gives
        // the stem "image_cat".
        if (dot > 0) stem = stem.substring(0, dot);
        File moved;
        // Renaming to the current name counts as success without touching the disk.
        if (stem.equals(base)) {
          moved = file;
        } else {
          final File target = new File(parent, base + ".png");
          // An existing target or a failed rename leaves moved null, which shows the "taken" error
          // and keeps the dialog open.
          moved = target.exists() || !file.renameTo(target) ? null : target;
          if (moved != null) {
            // Companion files move only after the image did, and their rename results are not
            // checked; renaming "image_cat" to "dog" also moves image_cat.skr to image_dog.skr and
            // preview_cat.png to preview_dog.png.
            for (final String ext : new String[]{".skr", ".layers"}) {
              final File from = new File(parent, stem + ext);
              if (from.exists()) from.renameTo(new File(parent, base + ext));
            }
            final File thumb = new File(parent, stem.replaceFirst("^image_", "preview_") + ".png");
            if (thumb.exists()) thumb.renameTo(new File(parent, base.replaceFirst("^image_", "preview_") + ".png"));
          }
        }
        if (moved == null) {
          input.setError(screen.getContext().getString(R.string.projects_rename_taken));
        } else {
          dialog.dismiss();
          final MainActivity host = screen.host;
          final String current = MainActivity.projectNameOf(android.net.Uri.fromFile(file));
          // Compares against the name derived from the old file, so an open project keeps pointing
          // at its renamed file.
          if (current != null && current.equals(host.getCurrentProjectName())) {
            host.setCurrentProjectName(MainActivity.projectNameOf(android.net.Uri.fromFile(moved)));
          }
          if (screen.adapter != null) {
            final java.util.ArrayList<File> a = screen.loadFiles();
            screen.adapter.list.clear();
            screen.adapter.list.addAll(a);
            screen.adapter.notifyDataSetChanged();
            screen.updateEmptyState();
          }
        }
        break;
    }
  }
}
