package org.privetro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import org.privetro.surface.Layer;
import org.privetro.surface.LayerStack;
import org.privetro.surface.Surface;

/**
 * Layers panel. Normal mode lists the layers (tap to pick the active one)
 * plus the stacking tools; long-press enters merge mode where visible
 * layers get a checkbox and the merge buttons appear.
 */
public final class LayersMenu extends RelativeLayout {
   /** Receives the panel's close request. */
   public interface ViewListener {
      void onClose();
   }

   /**
    * Every method and handler reads the layer stack through this, so it must be set before the
    * first rebuild.
    */
   public Surface mSurface;
   public AdsListener listener;

   // Merge selection state.
   public boolean selectionMode;
   /**
    * Holds model indices (bottom layer is 0). A picked layer can be hidden later, which is why
    * mergeableSelection filters on visibility again.
    */
   public final HashSet selected = new HashSet();
   /** Model index of the layer being dragged, -1 when idle. */
   public int draggingIndex = -1;

   public LinearLayout container;
   public TextView tvTitle, tvHint, tvLimit, tvMergeHint;
   public TextView tvActiveAlpha;
   public SeekBar sbActiveAlpha;
   public TextView btnMerge, btnDuplicate, btnDelete;
   public View btnFlatten;
   public TextView btnMergeSelected;
   public View actionsBlock, selectionBlock, alphaBlock, btnSelectionCancel;
   public View btnAdd;

   public LayersMenu(final MainActivity activity) {
      super(activity);

      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
         ViewGroup.LayoutParams.MATCH_PARENT));
      LayoutInflater.from(activity).inflate(R.layout.layers_menu, this);
   }

   /** Binds the panel's views and listeners to the surface's layers and shows them. */
   public final void open(final Surface surface) {
      mSurface = surface;
      container = findViewById(R.id.layers_container);
      tvTitle = findViewById(R.id.tv_layers_title);
      tvHint = findViewById(R.id.tv_layers_hint);
      tvLimit = findViewById(R.id.tv_layers_limit);
      tvMergeHint = findViewById(R.id.tv_layers_merge_hint);
      tvActiveAlpha = findViewById(R.id.tv_layers_active_alpha);
      sbActiveAlpha = findViewById(R.id.sb_layers_alpha);
      btnMerge = findViewById(R.id.btn_layers_merge);
      btnDuplicate = findViewById(R.id.btn_layers_duplicate);
      btnDelete = findViewById(R.id.btn_layers_delete);
      btnFlatten = findViewById(R.id.btn_layers_flatten);
      btnMergeSelected = findViewById(R.id.btn_layers_merge_selected);
      actionsBlock = findViewById(R.id.layers_actions_block);
      selectionBlock = findViewById(R.id.layers_selection_block);
      alphaBlock = findViewById(R.id.layers_alpha_block);
      btnSelectionCancel = findViewById(R.id.btn_layers_cancel);
      btnAdd = findViewById(R.id.btn_layers_add);

      btnSelectionCancel.setOnClickListener(new LayersMenuActionClick(this, 0));
      btnMergeSelected.setOnClickListener(new LayersMenuActionClick(this, 1));
      btnFlatten.setOnClickListener(new LayersMenuActionClick(this, 2));
      findViewById(R.id.btn_layers_close).setOnClickListener(new LayersMenuActionClick(this, 3));
      findViewById(R.id.layers_scrim).setOnClickListener(new LayersMenuActionClick(this, 3));
      btnAdd.setOnClickListener(new LayersMenuActionClick(this, 4));
      btnDuplicate.setOnClickListener(new LayersMenuActionClick(this, 5));
      btnMerge.setOnClickListener(new LayersMenuActionClick(this, 6));
      btnDelete.setOnClickListener(new LayersMenuActionClick(this, 7));
      // Rows are found by their top/bottom in the container, so the drag listener sits on it.
      container.setOnDragListener(new LayersMenuDragListener(this));
      sbActiveAlpha.setOnSeekBarChangeListener(new LayersMenuSeekListener(this, 0));
      // The title stays in both modes: a long-press on it (re)starts the merge selection.
      tvTitle.setOnLongClickListener(new LayersMenuActiveLongClick(this));

      rebuild();
   }

   /**
    * Disabling also dims the view to 40%, and enabling restores full opacity, so the two always
    * change together.
    */
   public static void setEnabled(final TextView view, final boolean enabled) {
      view.setEnabled(enabled);
      view.setAlpha(enabled ? 1f : 0.4f);
   }

   /** Enters merge mode with the given layer preselected if it is visible. */
   public final void enterSelection(final int modelIndex) {
      selectionMode = true;
      // Each entry into merge mode starts with a fresh selection, so earlier picks never carry
      // over.
      selected.clear();

      final Layer item = mSurface.getLayers().get(modelIndex);
      if (item != null && item.visible) {
         selected.add(modelIndex);
      }

      rebuild();
   }

   /**
    * Ascending model indices of the selected layers that are visible;
    * hidden layers are never merged.
    */
   public final ArrayList mergeableSelection() {
      final ArrayList out = new ArrayList();
      final LayerStack layers = mSurface.getLayers();
      // Walking the model in index order keeps the result ascending. Element 0 is therefore the
      // bottom-most pick that rebuild names in the merge hint.
      for (int i = 0; i < layers.layers.size(); i++) {
         if (selected.contains(i) && layers.get(i).visible) {
            out.add(i);
         }
      }

      return out;
   }

   /** Ascending model indices of the currently visible layers. */
   public final ArrayList visibleIndices() {
      final ArrayList out = new ArrayList();
      final LayerStack layers = mSurface.getLayers();
      for (int i = 0; i < layers.layers.size(); i++) {
         if (layers.get(i).visible) {
            out.add(i);
         }
      }

      return out;
   }

   /**
    * Recreates every row and refreshes every control from the stack. Row listeners capture model
    * indices, so any change to the stack must end in a rebuild.
    */
   public final void rebuild() {
      container.removeAllViews();

      final LayerStack layers = mSurface.getLayers();
      final ArrayList active = layers.layers;

      // Top of the panel is the TOP of the stack, so iterate the model top-down.
      for (int i = active.size() - 1; i >= 0; --i) {
         final View item = LayoutInflater.from(getContext()).inflate(R.layout.item_layer, container, false);

         final Layer layer = layers.get(i);
         final boolean current = i == layers.activeIndex;

         final TextView name = item.findViewById(R.id.tv_layer_name);
         final ImageView thumb = item.findViewById(R.id.iv_layer_preview);

         name.setText(getContext().getString(R.string.layers_item, layer.name));
         item.setActivated(current);

         final TextView alpha = item.findViewById(R.id.tv_layer_alpha);
         // In merge mode a hidden layer cannot merge at all (see
         // mergeableSelection), so say so instead of showing its opacity.
         if (selectionMode && !layer.visible) {
            alpha.setText(R.string.layers_hidden_skipped);
            alpha.setTextColor(getContext().getColor(R.color.m3_error));
         } else {
            alpha.setText(getContext().getString(R.string.layers_opacity_short,
               Math.round(layer.alpha * 100f / 255f)));
            alpha.setTextColor(getContext().getColor(R.color.m3_outline));
         }

         final CheckBox checkBox = item.findViewById(R.id.cb_layer_select);
         checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
         checkBox.setChecked(selected.contains(i));
         // Only VISIBLE layers can ever merge, so only they may be selected.
         checkBox.setEnabled(layer.visible);

         thumb.setImageBitmap(Layer.thumbnail(layer.bitmap));

         final ImageView drag = item.findViewById(R.id.btn_layer_drag);
         // The drag handle is hidden while selecting.
         drag.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
         // With a single layer there is nothing to reorder. The handle stays visible but disabled,
         // and LayersMenuDragTouch ignores touches on a disabled view.
         drag.setEnabled(active.size() > 1);
         drag.setAlpha(drag.isEnabled() ? 1f : 0.3f);
         drag.setOnTouchListener(new LayersMenuDragTouch(this, i, item));

         // Visibility toggle.
         final ImageView visible = item.findViewById(R.id.btn_layer_visible);
         visible.setImageResource(layer.visible ? R.drawable.ic_visible : R.drawable.ic_hidden);
         visible.setAlpha(layer.visible ? 1f : 0.4f);
         // Argument order selects the mode: (index, layer) builds the visibility toggle and
         // (layer, index) builds the row click below.
         visible.setOnClickListener(new LayersMenuItemClick(this, i, layer));

         item.setOnClickListener(new LayersMenuItemClick(this, layer, i));
         item.setOnLongClickListener(new LayersMenuRowLongClick(this, i));

         container.addView(item);
      }

      // The shown limit never drops below the current layer count.
      final int advertised = Math.max(Math.min(layers.plannedLimit,
         layers.provenLimit), active.size());
      tvLimit.setText(getContext().getString(R.string.layers_limit, advertised));

      final Layer activeLayer = layers.getActive();
      // Without an active layer the opacity shows as 100%.
      final int alphaPercent = activeLayer == null
         ? 100 : Math.round(activeLayer.alpha * 100f / 255f);

      sbActiveAlpha.setProgress(alphaPercent);
      tvActiveAlpha.setText(getContext().getString(R.string.layers_opacity_value, alphaPercent));

      // Merging down needs a layer below the active one, so the bottom layer (index 0) cannot
      // merge down.
      setEnabled(btnMerge, layers.activeIndex > 0);
      // Duplicating needs a free slot just like adding does.
      setEnabled(btnDuplicate, layers.canAdd());
      // The last remaining layer can never be deleted.
      setEnabled(btnDelete, active.size() > 1);
      setEnabled((TextView) btnAdd, layers.canAdd());

      // Two mutually exclusive views of the same panel.
      final LayerStack stack = mSurface.getLayers();
      tvLimit.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
      btnAdd.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
      btnSelectionCancel.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
      actionsBlock.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
      selectionBlock.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
      alphaBlock.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
      sbActiveAlpha.setVisibility(selectionMode ? View.GONE : View.VISIBLE);

      if (!selectionMode) {
         tvTitle.setText(R.string.layers_title);
         tvHint.setText(stack.canAdd()
            ? R.string.layers_hint_bottom : R.string.layers_slots_full);
         // Normal mode ends here; the merge controls below are hidden in this mode.
         return;
      }

      final ArrayList next = mergeableSelection();
      tvTitle.setText(getContext().getString(R.string.layers_selected, next.size()));

      tvHint.setText(R.string.layers_merge_pick);
      // Merging needs at least two visible picks. Below that, the button shows the pick prompt and
      // stays disabled.
      final boolean ready = next.size() >= 2;
      btnMergeSelected.setText(ready
         ? getContext().getString(R.string.layers_merge_selected, next.size())
         : getContext().getString(R.string.layers_merge_pick));
      btnMergeSelected.setEnabled(ready);
      btnMergeSelected.setAlpha(ready ? 1f : 0.4f);
      if (ready) {
         // The hint names the bottom-most selected layer and its opacity.
         final Layer base = stack.get((Integer) next.get(0));
         tvMergeHint.setText(getContext().getString(R.string.layers_merge_result,
            getContext().getString(R.string.layers_item, base.name),
            Math.round(base.alpha * 100f / 255f)));
         tvMergeHint.setVisibility(View.VISIBLE);
      } else {
         tvMergeHint.setVisibility(View.GONE);
      }

      // Flatten depends only on how many layers are visible, not on the current selection.
      final boolean flattenable = visibleIndices().size() >= 2;
      btnFlatten.setEnabled(flattenable);
      btnFlatten.setAlpha(flattenable ? 1f : 0.4f);
   }

   public void setListener(final AdsListener listener) {
      this.listener = listener;
   }
}
