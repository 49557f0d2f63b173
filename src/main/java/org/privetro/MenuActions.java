/*
 * Wires the click handlers of a menu dialog to drawing actions on the surface and on the host
 * activity. bindActions looks up each action's view by id in the dialog through register, which
 * quietly skips ids the current layout lacks, so one class can serve several menu layouts. Save
 * and send pause the draw thread, start the asynchronous saveToSD future and resume drawing in a
 * shared completion step after either outcome. Toasts from those callbacks go through a Handler
 * created with this object, because the callbacks run on Privetro's executor. File, creation and
 * brush actions dismiss the menu, while undo/redo, zoom, help and the sub-menu buttons leave it
 * open.
 */
package org.privetro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.privetro.colorpicker.Picker;
import org.privetro.style.StylesFactory;
import org.privetro.surface.Surface;
import org.privetro.widget.SImageButton;

class MenuActions {

    /**
     * Menu dialog whose child views receive the listeners; many actions dismiss it once they have
     * acted.
     */
    private final Dialog mDialog;

    private final Surface mSurface;

    /**
     * Host activity, used as the Context for toasts, dialogs and intents, to start activities, and
     * to reach the file helper and the draw thread.
     */
    private final Privetro privetro;

    /**
     * The no-argument constructor binds to the Looper of the thread that constructs this object
     * and needs one, so runnables posted from executor callbacks run on that thread.
     */
    private final Handler handler = new Handler();

    public MenuActions(Dialog dialog, Surface surface, Privetro privetro) {
        this.mSurface = surface;
        this.mDialog = dialog;
        this.privetro = privetro;
    }


    /**
     * Call this after the dialog has its layout, because any lookup that finds no view registers
     * nothing.
     */
    public void bindActions() {

        register(R.id.help, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });

        register(R.id.new_default, new View.OnClickListener() {

            public void onClick(View v) {

                // The background colour and the configured default size are set before clear(),
                // and only then is the menu closed.
                mSurface.setBgColor(Color.WHITE);
                mSurface.initDefaultCanvasSizeFromConfig();
                mSurface.clear();
                mDialog.dismiss();
            }

        });

        register(R.id.new_background, new View.OnClickListener() {

            public void onClick(View v) {

                // Seeds the picker with the current background colour so that it opens on that
                // colour.
                Paint p = new Paint();
                p.setColor(mSurface.getBgColor());

                new BgColorPickerDialog(privetro, mSurface, new Picker.OnColorChangedListener() {

                    public void colorChanged(Paint paint) {
                        // Nothing changes and the menu stays open until a colour is picked; the
                        // canvas is then reset like a new default drawing, but with the picked
                        // colour.
                        mSurface.setBgColor(paint.getColor());
                        mSurface.initDefaultCanvasSizeFromConfig();
                        mSurface.clear();
                        mDialog.dismiss();
                    }

                }, p).show();

            }

        });

        register(R.id.undo, new View.OnClickListener() {

            public void onClick(View v) {
                // The menu is not dismissed, so repeated taps undo or redo several steps in a row.
                mSurface.getHistory().undo();
            }

        });

        register(R.id.redo, new View.OnClickListener() {

            public void onClick(View v) {
                mSurface.getHistory().redo();
            }

        });

        register(R.id.button_save, new View.OnClickListener() {

            public void onClick(View v) {

                // An indeterminate progress dialog covers the save, and the draw thread stays
                // paused until doFinally resumes it.
                final ProgressDialog dialog = ProgressDialog.show(privetro, "", privetro.getString(R.string.saving_to_sd_please_wait), true);
                privetro.getSurface().getDrawThread().pauseDrawing();

                // saveToSD returns a future at once, and the saved file or the failure arrives in
                // the callback below.
                final ListenableFuture<File> saveFuture = privetro.getFileHelper().saveToSD();
                // Both callbacks run on Privetro.EXECUTOR_SERVICE rather than the thread that owns
                // the handler, so toasts are posted through it.
                Futures.addCallback(saveFuture, new FutureCallback<File>() {

                    public void onSuccess(File image) {

                        final String absolutePath = image.getAbsolutePath();
                        // The external storage root prefix of the path is replaced by "SD:/" to
                        // shorten the location shown in the toast.
                        final String beautifiedPath = absolutePath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "SD:/");
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(privetro, privetro.getString(R.string.successfully_saved_to, beautifiedPath), Toast.LENGTH_LONG).show();
                            }
                        });

                        doFinally();
                    }

                    public void onFailure(final Throwable t) {
                        // A UserException carries a string resource id for a localized message;
                        // any other throwable is logged with Log.wtf, and the message of its root
                        // cause is shown as is.
                        if (t instanceof UserException) {
                            final UserException e = (UserException) t;
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(privetro, privetro.getString(e.getDetailMessageId()), Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            Log.wtf("Privetro", "Uncaught exception", t);
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(privetro, Throwables.getRootCause(t).getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        doFinally();

                    }

                    // Called at the end of both callbacks, so the progress dialog closes and
                    // drawing resumes whether or not the save worked.
                    private void doFinally() {
                        dialog.dismiss();
                        privetro.getSurface().getDrawThread().resumeDrawing();
                    }

                }, Privetro.EXECUTOR_SERVICE);

                // Closes the menu straight away, without waiting for the save to finish.
                mDialog.dismiss();
            }
        });

        register(R.id.button_open, new View.OnClickListener() {

            public void onClick(View v) {

                // Both image picks use the same intent and differ only by request code, 1 here and
                // 2 for the blueprint action; that code tells the result coming back to privetro
                // apart.
                final Intent i = newOpenImageIntent();

                final Intent chooser = Intent.createChooser(i, privetro.getString(R.string.select_a_picture));
                privetro.startActivityForResult(chooser, 1);

                mDialog.dismiss();
            }
        });

        register(R.id.new_blueprint, new View.OnClickListener() {

            public void onClick(View v) {

                final Intent i = newOpenImageIntent();
                final Intent chooser = Intent.createChooser(i, privetro.getString(R.string.select_background_picture));
                privetro.startActivityForResult(chooser, 2);

                mDialog.dismiss();
            }
        });

        register(R.id.button_send, new View.OnClickListener() {

            public void onClick(View v) {

                // Same save sequence as button_save, except that on success the saved file goes to
                // a share chooser instead of a toast.
                final ProgressDialog dialog = ProgressDialog.show(privetro, "", privetro.getString(R.string.saving_to_sd_please_wait), true);
                privetro.getSurface().getDrawThread().pauseDrawing();

                final ListenableFuture<File> saveFuture = privetro.getFileHelper().saveToSD();
                Futures.addCallback(saveFuture, new FutureCallback<File>() {
                    public void onSuccess(File image) {

                        // The saved PNG is shared as a file: Uri built from its path.
                        final Uri uri = Uri.fromFile(image);

                        // Share Intent
                        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType(MIME_IMAGE_PNG);
                        i.putExtra(android.content.Intent.EXTRA_STREAM, uri);

                        privetro.startActivity(Intent.createChooser(i, privetro.getString(R.string.send_image_to)));

                        doFinally();
                    }

                    public void onFailure(final Throwable t) {

                        if (t instanceof UserException) {
                            final UserException e = (UserException) t;
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(privetro, privetro.getString(e.getDetailMessageId()), Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            Log.wtf("Privetro", "Uncaught exception", t);
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(privetro, Throwables.getRootCause(t).getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        doFinally();

                    }

                    private void doFinally() {
                        dialog.dismiss();
                        privetro.getSurface().getDrawThread().resumeDrawing();
                    }
                }, Privetro.EXECUTOR_SERVICE);

                mDialog.dismiss();
            }
        });

        register(R.id.button_preferences, new View.OnClickListener() {

            public void onClick(View v) {
                privetro.startActivity(new Intent(privetro, PreferencesActivity.class));
                mDialog.dismiss();
            }

        });

        register(R.id.create_dialog, new View.OnClickListener() {

            public void onClick(View v) {
                // Dismisses the menu first, then opens CreateDialog on the same surface.
                mDialog.dismiss();

                new CreateDialog(privetro, mSurface).show();
            }

        });

        register(R.id.show100, new View.OnClickListener() {

            public void onClick(View v) {
                // Zoom actions leave the menu open so the result can be checked and changed again.
                mSurface.getPanZoomHelper().view100();
            }

        });

        register(R.id.show_all, new View.OnClickListener() {

            public void onClick(View v) {
                mSurface.getPanZoomHelper().fitToWindow();
            }

        });

        // Registered on the same id as the empty listener above; a view keeps only its last click
        // listener, so this one, which opens the help dialog, is the one that takes effect.
        register(R.id.help, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new HelpDialog(privetro).show();
            }

        });

        register(R.id.about, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AboutDialog(privetro).show();
            }

        });

        // The brush grid and the sub-menu buttons are wired last; like the buttons above, they do
        // nothing when the dialog lacks their views.
        wireBrushesGrid();
        wireDialogs();

    }


    /**
     * Builds an ACTION_PICK intent over the external image collection that accepts any image type.
     */
    private Intent newOpenImageIntent() {
        final Intent i = new Intent();
        i.setType(MIME_IMAGE_ALL);
        i.setAction(Intent.ACTION_PICK);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return i;
    }


    /**
     * Buttons that open the other menus through privetro; this dialog is not dismissed here.
     */
    private void wireDialogs() {
        register(R.id.color_picker, new View.OnClickListener() {
            public void onClick(View view) {
                privetro.showColorPickerMenu();
            }
        });

        register(R.id.brushes_menu, new View.OnClickListener() {
            public void onClick(View view) {
                privetro.showBrushesMenu();
            }
        });

        register(R.id.zoom_menu, new View.OnClickListener() {
            public void onClick(View view) {
                privetro.showZoomMenu();
            }
        });

        register(R.id.actions_menu, new View.OnClickListener() {
            public void onClick(View view) {
                privetro.showActionsMenu();
            }
        });
    }

    /**
     * Fills the brush grid, when the layout has one, with one button for each entry of
     * StylesFactory.BRUSHES and highlights the button of the current style.
     */
    private void wireBrushesGrid() {
        final GridView brushesGrid = (GridView) mDialog.findViewById(R.id.brushes);
        if (brushesGrid != null) {

            class BrushesAdapter extends BaseAdapter {
                /**
                 * Holds every button the adapter has created; recycled views are not added again,
                 * so each button is listed once and a click can clear the highlight on all of
                 * them.
                 */
                List<SImageButton> buttons = new ArrayList<SImageButton>();

                public int getCount() {
                    return StylesFactory.BRUSHES.length;
                }

                public Object getItem(int i) {
                    return null;
                }

                public long getItemId(int i) {
                    return 0;
                }

                /**
                 * Reuses convertView when one is given, otherwise creates and styles a new button;
                 * in both cases the highlight, listener, icon and label are set again for position
                 * i, because a recycled view may have shown another brush.
                 */
                public View getView(int i, View convertView, ViewGroup parent) {
                    final SImageButton b;
                    if (convertView == null) {
                        b = new SImageButton(privetro);
                        buttons.add(b);
                        b.setTextAppearance(privetro, R.style.SButton);
                    } else {
                        b = (SImageButton) convertView;
                    }
                    final int brush = StylesFactory.BRUSHES[i];
                    b.setActive(mSurface.getCurrentStyleId() == brush);
                    final SImageButton activeButton = b;

                    b.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            mSurface.setStyleId(brush);
                            // Clears every created button before marking the clicked one, so only
                            // one stays highlighted.
                            for (SImageButton button : buttons) {
                                button.setActive(false);
                            }
                            activeButton.setActive(true);
                            mDialog.dismiss();
                        }
                    });

                    b.setImage(StylesFactory.BRUSH_ICONS.get(brush));
                    // BRUSHES_NAMES maps the brush id to a string resource, and the label is shown
                    // in lower case.
                    b.setText(privetro.getString(StylesFactory.BRUSHES_NAMES.get(brush)).toLowerCase());

                    return b;
                }
            }

            brushesGrid.setAdapter(new BrushesAdapter());
        }
    }

    /**
     * Attaches the listener when the view is a Button, an ImageButton (not a Button subclass,
     * hence its own branch) or a Spinner; missing ids and other view types are ignored. For a
     * Spinner, only the children present at call time get the listener.
     */
    private void register(int id, View.OnClickListener listener) {
        View v = mDialog.findViewById(id);
        if (v != null) {
            if (v instanceof Button) {
                Button b = (Button) v;
                b.setOnClickListener(listener);
            } else if (v instanceof ImageButton) {
                ImageButton b = (ImageButton) v;
                b.setOnClickListener(listener);
            } else if (v instanceof Spinner) {
                Spinner spinner = (Spinner) mDialog.findViewById(id);
                for (int i = 0; i < spinner.getChildCount(); i++) {
                    View button = spinner.getChildAt(i);
                    button.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * MIME type set on the share intent for the saved image.
     */
    public final static String MIME_IMAGE_PNG = "image/png";

    /**
     * Lets the picker accept any image type.
     */
    public final static String MIME_IMAGE_ALL = "image/*";

}
