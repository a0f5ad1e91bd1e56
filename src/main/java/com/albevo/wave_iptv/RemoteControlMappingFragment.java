/*
 * Lets the user bind remote color buttons to panel and EPG actions, and d-pad keys to player
 * actions, inside two collapsible sections. onCreateView reads the premium state, loads the stored
 * mappings into three EnumMaps and builds one expandable row per action. Each row holds a "none"
 * option followed by one option per ColorButton or DpadKey. Choosing an option goes through the
 * assign* methods: they swap any conflicting binding, redraw the affected rows and write every
 * button or key back to the "remote_control_mapping" preferences. Premium state gates changes:
 * without it, opening things shows a prompt and assignments are refused, and losing it reloads all
 * three maps.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.haxapps.waveiptv.R;

import app.epg.ControlsHolder;
import app.epg.FragmentObserver;
import app.epg.RemoteKeyListener;
import epg.PremiumPromptListener;
import app.epg.RowBinding;
import app.epg.ClickHandler;
import epg.RowHeaderKeyListener;
import app.epg.RemoteControlFocusRunnable;
import app.epg.RemoteControlClickListener;
import epg.SectionHeaderKeyListener;
import app.epg.ViewSlots;

import app.remote.ColorButton;
import app.remote.DpadKey;
import app.remote.EpgAction;
import app.remote.PanelAction;
import app.remote.PlayerAction;
import app.remote.RemoteMappings;

import app.session.SubscriptionManager;

import app.util.ActionClickListener;
import app.util.IptvUtils;

import java.util.EnumMap;
import java.util.Map;

public class RemoteControlMappingFragment extends Fragment {
  /**
   * Delay before focusing the label of a row that has just been expanded. The request is posted on
   * the row's container after its visibility changed.
   */
  private static final int DELAY_FOCUS_MS = 100;

  /**
   * Delay for the second focus request the assign* methods make on a row label after redrawing it.
   */
  private static final int DELAY_LAYOUT_MS = 80;

  /**
   * Section header views are looked up in onCreateView and may be null, so the section toggles
   * check them before use.
   */
  public View tvPlayerHeader;

  public ImageView tvPlayerArrow;

  public LinearLayout tvPlayerContent;

  public View epgHeader;

  public ImageView epgArrow;

  public LinearLayout epgContent;

  public TextView hintText;

  /**
   * Hint text taken from the layout at creation time. It is shown again whenever premium is
   * active.
   */
  public CharSequence defaultHint;

  /**
   * Feature name passed to the premium dialog, set in onCreateView. When it is null,
   * showPremiumPrompt reads the same string resource itself.
   */
  public String premiumFeatureText;

  /**
   * Row views for each PanelAction, filled by createGeneralRow and keyed by its action.
   */
  public final EnumMap<PanelAction, ControlsHolder> generalRows = new EnumMap(PanelAction.class);

  /**
   * Current color button per PanelAction. The load method puts every action in as a key, and a
   * null value means "none".
   */
  public final EnumMap<PanelAction, ColorButton> generalAssignments =
      new EnumMap(PanelAction.class);

  /**
   * Row views for each EpgAction, filled by createEpgRow.
   */
  public final EnumMap<EpgAction, ViewSlots> epgRows = new EnumMap(EpgAction.class);

  /**
   * Current color button per EpgAction, with null meaning "none", in the same shape as
   * generalAssignments.
   */
  public final EnumMap<EpgAction, ColorButton> epgAssignments = new EnumMap(EpgAction.class);

  /**
   * Row views for each PlayerAction, filled by createKeyRow.
   */
  public final EnumMap<PlayerAction, RowBinding> keyRows = new EnumMap(PlayerAction.class);

  /**
   * Current d-pad key per PlayerAction, with null meaning "none".
   */
  public final EnumMap<PlayerAction, DpadKey> keyAssignments = new EnumMap(PlayerAction.class);

  // RemoteControlKeyListener's names: the TV-player list, its two kinds of rows, and the view that
  // Up falls back to when no row of the list is showing.
  public View mappingListContainer;
  /**
   * These are the same map instances as generalRows and keyRows, not copies, so rows added through
   * either name appear under both.
   */
  public final EnumMap<PanelAction, ControlsHolder> panelActionRows = generalRows;
  public final EnumMap<PlayerAction, RowBinding> playerActionRows = keyRows;
  public View defaultFocusView;

  /**
   * Gates expanding with no prompt and all assignment changes. It stays false until onCreateView
   * reads the subscription state.
   */
  public boolean premiumUnlocked = false;

  /**
   * Set in onCreateView, or retried in onViewCreated, and null when getInstance threw.
   */
  public SubscriptionManager premiumManager;

  /**
   * Redraws one general row from generalAssignments: label text with color dot and arrow,
   * accessibility text, and which option looks selected. Null is accepted because callers pass
   * generalRows.get(...), which may find no row.
   */
  public final void updateGeneralRow(ControlsHolder binding) {
    if (binding == null) {
      return;
    }
    ColorButton assigned = (ColorButton) generalAssignments.get(binding.state);
    String assignedLabel =
        assigned != null
            ? getString(assigned.labelResId)
            : getString(R.string.remote_mapping_option_none);
    SpannableStringBuilder decorated =
        buildAssignmentLabel(binding.expanded, assigned, assignedLabel);
    binding.label.setText(decorated);
    binding.label.setContentDescription(
        getString(R.string.remote_mapping_assigned_to, new Object[] {assignedLabel}));
    binding.label.setSelected(binding.expanded);
    for (Map.Entry<ColorButton, View> entry : ((Map<ColorButton, View>) binding.viewsByType).entrySet()) {
      View option = (View) entry.getValue();
      ColorButton optionColor = (ColorButton) entry.getKey();
      // Options are compared by identity with the assigned button, so at most one color option is
      // marked selected.
      boolean isSelected = (optionColor == assigned);
      option.setSelected(isSelected);
    }
    // The "none" option is selected exactly when the action has no button.
    if (binding.view != null) {
      binding.view.setSelected((assigned == null));
    }
  }

  /**
   * Returns early when the state is unchanged, so collapsing an already closed row does no redraw
   * and posts no focus request. Visibility 0 is VISIBLE and 8 is GONE.
   */
  public final void setGeneralRowExpanded(ControlsHolder binding, boolean expanded) {
    if (binding.expanded == expanded) {
      return;
    }
    binding.expanded = expanded;
    binding.container.setVisibility(expanded ? 0 : 8);
    updateGeneralRow(binding);
    if (expanded) {
      binding.container.postDelayed(() -> binding.label.requestFocus(), DELAY_FOCUS_MS);
    }
  }

  /**
   * For RowBinding the field named collapsed is used as the expanded flag: true means the options
   * are shown and the arrow points up.
   */
  public final void setKeyRowExpanded(RowBinding binding, boolean expanded) {
    if (binding.collapsed == expanded) {
      return;
    }
    binding.collapsed = expanded;
    binding.container.setVisibility(expanded ? 0 : 8);
    updateKeyRow(binding);
    if (expanded) {
      binding.container.postDelayed(() -> binding.label.requestFocus(), DELAY_FOCUS_MS);
    }
  }

  /**
   * Does nothing when detached, when premium is already unlocked, or when IptvUtils reports a
   * dialog already open. That last check keeps repeated presses from stacking dialogs.
   */
  public final void showPremiumPrompt() {
    if (!isAdded()) {
      return;
    }
    if (premiumUnlocked) {
      return;
    }
    String feature =
        premiumFeatureText != null
            ? premiumFeatureText
            : getString(R.string.remote_mapping_premium_feature);
    PremiumPromptListener okListener = new PremiumPromptListener(this, 13);
    if (IptvUtils.isDialogShowing()) {
      return;
    }
    IptvUtils.showPremiumDialog(
        requireActivity(), feature, okListener);
  }

  /**
   * The premium prompt does not stop the row from opening. Without premium the options still show,
   * but assignGeneralButton refuses any change. Before opening, every other row in all three maps
   * is collapsed, so only one row is open at a time.
   */
  public final void toggleGeneralRow(ControlsHolder binding) {
    boolean nextExpanded = !binding.expanded;
    if (nextExpanded && !premiumUnlocked) {
      showPremiumPrompt();
    }
    if (nextExpanded) {
      for (ControlsHolder other : generalRows.values()) {
        if (other != binding) {
          setGeneralRowExpanded(other, false);
        }
      }
      for (ViewSlots epgBinding : epgRows.values()) {
        setEpgRowExpanded(epgBinding, false);
      }
      for (RowBinding keyBinding : keyRows.values()) {
        setKeyRowExpanded(keyBinding, false);
      }
    }
    // This runs after the other rows are closed, so focus ends on this row's label rather than one
    // that is being hidden.
    setGeneralRowExpanded(binding, nextExpanded);
  }

  /**
   * For ViewSlots the selected field is the expanded flag. Otherwise this follows the same
   * collapse-others-then-open order as toggleGeneralRow.
   */
  public final void toggleEpgRow(ViewSlots binding) {
    boolean nextExpanded = !binding.selected;
    if (nextExpanded && !premiumUnlocked) {
      showPremiumPrompt();
    }
    if (nextExpanded) {
      for (ControlsHolder generalBinding : generalRows.values()) {
        setGeneralRowExpanded(generalBinding, false);
      }
      for (ViewSlots otherEpg : epgRows.values()) {
        if (otherEpg != binding) {
          setEpgRowExpanded(otherEpg, false);
        }
      }
      for (RowBinding keyBinding : keyRows.values()) {
        setKeyRowExpanded(keyBinding, false);
      }
    }
    setEpgRowExpanded(binding, nextExpanded);
  }

  /**
   * The posted focus request checks title again, since it runs after the delay.
   */
  public final void setEpgRowExpanded(ViewSlots binding, boolean expanded) {
    if (binding.selected == expanded) {
      return;
    }
    binding.selected = expanded;
    binding.container.setVisibility(expanded ? 0 : 8);
    updateEpgRow(binding);
    if (expanded) {
      binding.container.postDelayed(
          () -> {
            if (binding.title != null) {
              binding.title.requestFocus();
            }
          },
          DELAY_FOCUS_MS);
    }
  }

  /**
   * Same rendering as updateGeneralRow, but keyed by binding.host in epgAssignments. cachedView is
   * the row's "none" option.
   */
  public final void updateEpgRow(ViewSlots binding) {
    if (binding == null) {
      return;
    }
    ColorButton assigned = (ColorButton) epgAssignments.get(binding.host);
    String assignedLabel = assigned != null ? getString(assigned.labelResId) : getString(R.string.remote_mapping_option_none);
    SpannableStringBuilder decorated =
        buildAssignmentLabel(binding.selected, assigned, assignedLabel);
    binding.title.setText(decorated);
    binding.title.setContentDescription(getString(R.string.remote_mapping_assigned_to, new Object[] {assignedLabel}));
    binding.title.setSelected(binding.selected);
    for (Map.Entry<ColorButton, View> entry : ((Map<ColorButton, View>) binding.viewsByType).entrySet()) {
      View option = (View) entry.getValue();
      ColorButton optionColor = (ColorButton) entry.getKey();
      boolean isSelected = (optionColor == assigned);
      option.setSelected(isSelected);
    }
    if (binding.cachedView != null) {
      binding.cachedView.setSelected((assigned == null));
    }
  }

  /** Enter on a mapping row (RemoteControlKeyListener 0): opens or closes the row whose label has focus. */
  public final void handleMappingConfirm() {
    for (ControlsHolder row : generalRows.values()) {
      if (row.label.hasFocus()) {
        toggleGeneralRow(row);
        return;
      }
    }
    for (RowBinding row : keyRows.values()) {
      if (row.label.hasFocus()) {
        toggleKeyRow(row);
        return;
      }
    }
  }

  /** Enter on the header below the TV-player list (the EPG section): opens or closes that section. */
  public final void handleBottomButtonConfirm() {
    toggleEpgSection();
  }

  /**
   * The next state is the opposite of whether the content is VISIBLE now. Hiding a section
   * collapses every row in both sections, not only those in this one.
   */
  public final void toggleEpgSection() {
    if (epgContent == null || epgArrow == null) {
      return;
    }
    boolean nextVisible = !(epgContent.getVisibility() == View.VISIBLE);
    if (nextVisible && !premiumUnlocked) {
      showPremiumPrompt();
    }
    if (!nextVisible) {
      collapseAllRows();
    }
    epgContent.setVisibility(nextVisible ? 0 : 8);
    // A rotation of 180 degrees marks the section as open, matching the starting state set in
    // onCreateView.
    epgArrow.setRotation(nextVisible ? 180.0f : 0.0f);
    // Focus is moved into the content only when the header itself held focus, so a touch toggle
    // does not pull focus.
    if (nextVisible && epgHeader.hasFocus()) {
      epgContent.post(new RemoteControlFocusRunnable(this, 0));
    }
  }

  /**
   * Every row of all three kinds ends up closed. Rows already closed are skipped by the early
   * return in each setter.
   */
  public final void collapseAllRows() {
    for (ControlsHolder binding : generalRows.values()) {
      setGeneralRowExpanded(binding, false);
    }
    for (ViewSlots epgBinding : epgRows.values()) {
      setEpgRowExpanded(epgBinding, false);
    }
    for (RowBinding keyBinding : keyRows.values()) {
      setKeyRowExpanded(keyBinding, false);
    }
  }

  /**
   * An unchanged value only refreshes the labels. On losing premium while attached,
   * RemoteMappings.saveMappings runs before the three loads, so they read what it stored. The rows
   * are then redrawn and closed. Gaining premium only flips the flag and the labels.
   */
  public final void setPremiumUnlocked(boolean unlocked) {
    if (premiumUnlocked == unlocked) {
      refreshLabels();
      return;
    }
    premiumUnlocked = unlocked;
    if (!unlocked && isAdded()) {
      RemoteMappings.saveMappings(requireContext());
      loadGeneralAssignments();
      loadEpgAssignments();
      loadKeyAssignments();
      refreshAllRows();
      collapseAllRows();
    }
    refreshLabels();
  }

  /**
   * Same order as toggleGeneralRow, applied to a player-key row.
   */
  public final void toggleKeyRow(RowBinding binding) {
    boolean nextExpanded = !binding.collapsed;
    if (nextExpanded && !premiumUnlocked) {
      showPremiumPrompt();
    }
    if (nextExpanded) {
      for (ControlsHolder generalBinding : generalRows.values()) {
        setGeneralRowExpanded(generalBinding, false);
      }
      for (ViewSlots epgBinding : epgRows.values()) {
        setEpgRowExpanded(epgBinding, false);
      }
      for (RowBinding otherKey : keyRows.values()) {
        if (otherKey != binding) {
          setKeyRowExpanded(otherKey, false);
        }
      }
    }
    setKeyRowExpanded(binding, nextExpanded);
  }

  /**
   * Mirror of toggleEpgSection for the TV-player section, with a different
   * RemoteControlFocusRunnable argument.
   */
  public final void toggleTvPlayerSection() {
    if (tvPlayerContent == null || tvPlayerArrow == null) {
      return;
    }
    boolean nextVisible = !(tvPlayerContent.getVisibility() == View.VISIBLE);
    if (nextVisible && !premiumUnlocked) {
      showPremiumPrompt();
    }
    if (!nextVisible) {
      collapseAllRows();
    }
    tvPlayerContent.setVisibility(nextVisible ? 0 : 8);
    tvPlayerArrow.setRotation(nextVisible ? 180.0f : 0.0f);
    if (nextVisible && tvPlayerHeader.hasFocus()) {
      tvPlayerContent.post(new RemoteControlFocusRunnable(this, 1));
    }
  }

  /**
   * Needs the fragment attached because getString and requireContext fail otherwise. Without
   * premium the hint is replaced by the premium hint; with it the hint returns to defaultHint or
   * the section hint string.
   */
  public final void refreshLabels() {
    if (!isAdded()) {
      return;
    }
    if (hintText != null) {
      if (!premiumUnlocked) {
        hintText.setText(getString(R.string.remote_mapping_premium_hint));
      } else {
        CharSequence fallback =
            defaultHint != null ? defaultHint : getString(R.string.remote_mapping_section_hint);
        hintText.setText(fallback);
      }
    }
    applyPremiumBadge(R.string.remote_mapping_section_tv_player, tvPlayerHeader);
    applyPremiumBadge(R.string.remote_mapping_epg_section_title, epgHeader);
    refreshAllRows();
  }

  /**
   * Takes only the first direct TextView child of the header (nested views are not searched) or
   * the header itself when it is a TextView. It rewrites that view's text as the title followed by
   * the premium icon.
   */
  public final void applyPremiumBadge(int titleResId, View headerView) {
    if (!isAdded() || headerView == null) {
      return;
    }
    TextView titleView = null;
    if (headerView instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) headerView;
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        if (child instanceof TextView) {
          titleView = (TextView) child;
          break;
        }
      }
    } else if (headerView instanceof TextView) {
      titleView = (TextView) headerView;
    }
    if (titleView == null) {
      return;
    }
    String title = getString(titleResId);
    Drawable badge =
        androidx.core.content.ContextCompat.getDrawable(
            requireContext(), R.drawable.ic_premium);
    if (badge != null) {
      badge = badge.mutate();
      // The icon is 18dp square; for example, at density 2.0 it is Math.round(36.0) = 36 px per
      // side.
      int badgeSize = Math.round(18.0f * getResources().getDisplayMetrics().density);
      badge.setBounds(0, 0, badgeSize, badgeSize);
      SpannableStringBuilder builder = new SpannableStringBuilder(title);
      builder.append(' ');
      int start = builder.length();
      // Object replacement character, drawn as the premium icon
      builder.append((char) 65532);
      // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE and alignment 0 is ALIGN_BOTTOM. The span covers only
      // the one replacement character after the space.
      builder.setSpan(
          new ImageSpan(badge, 0), start, builder.length(), 33);
      titleView.setText(builder);
    } else {
      // When the drawable cannot be loaded, an asterisk stands in for the icon.
      titleView.setText(title + " *");
    }
    // Headers are dimmed to 70% opacity while premium is locked.
    titleView.setAlpha(premiumUnlocked ? 1.0f : 0.7f);
  }

  /**
   * Looks up the label and options container in root, registers the binding in generalRows and
   * rebuilds the options from scratch. The container and viewsByType are cleared first, so calling
   * it again does not duplicate options. Options are the "none" entry followed by one per
   * ColorButton in enum order. The row is drawn from generalAssignments at the end, so those must
   * be loaded first.
   */
  public final ControlsHolder createGeneralRow(
      LayoutInflater inflater,
      View root,
      PanelAction action,
      int labelId,
      int containerId) {
    TextView label = (TextView) root.findViewById(labelId);
    LinearLayout container = (LinearLayout) root.findViewById(containerId);
    ControlsHolder binding = new ControlsHolder(action, label, container);
    generalRows.put(action, binding);
    label.setOnClickListener(
        new ClickHandler(this, binding, 6));
    label.setOnKeyListener(
        new RowHeaderKeyListener(this, binding, 11));
    container.removeAllViews();
    binding.viewsByType.clear();
    binding.view = null;
    View noneOption =
        inflater.inflate(
            R.layout.item_remote_mapping_option, container, false);
    noneOption.setFocusable(true);
    noneOption.setClickable(true);
    bindNoneOption(noneOption);
    // The container was just emptied, so the "none" option is always its first child, and Up from
    // it leads back to the label.
    boolean firstOption = container.getChildCount() == 0;
    container.addView(noneOption);
    // Each option's listeners get this fragment, the binding and the option's color, with null for
    // "none".
    noneOption.setOnClickListener(
        new ActionClickListener(this, binding, null, 7));
    noneOption.setOnKeyListener(
        new RemoteKeyListener(this, binding, null, firstOption, 2));
    if (firstOption) {
      noneOption.setNextFocusUpId(label.getId());
    }
    binding.view = noneOption;
    for (ColorButton color : ColorButton.values()) {
      View option =
          inflater.inflate(
              R.layout.item_remote_mapping_option, container, false);
      option.setTag(color);
      option.setFocusable(true);
      option.setClickable(true);
      View indicator =
          option.findViewById(R.id.remoteOptionColorIndicator);
      TextView optionLabel =
          (TextView) option.findViewById(R.id.remoteOptionLabel);
      // The indicator dot is tinted with the button's own color resource.
      int colorInt = ContextCompat.getColor(requireContext(), color.colorResId);
      ViewCompat.setBackgroundTintList(indicator, ColorStateList.valueOf(colorInt));
      optionLabel.setText(color.labelResId);
      option.setContentDescription(getString(color.labelResId));
      boolean first = container.getChildCount() == 0;
      container.addView(option);
      option.setOnClickListener(
          new ActionClickListener(this, binding, color, 7));
      option.setOnKeyListener(
          new RemoteKeyListener(this, binding, color, first, 2));
      if (first) {
        option.setNextFocusUpId(label.getId());
      }
      binding.viewsByType.put(color, option);
    }
    updateGeneralRow(binding);
    return binding;
  }

  /**
   * Same construction as createGeneralRow for an EPG action, registering in epgRows and keeping
   * the "none" option in cachedView.
   */
  public final ViewSlots createEpgRow(
      LayoutInflater inflater,
      View root,
      EpgAction action,
      int labelId,
      int containerId) {
    TextView title = (TextView) root.findViewById(labelId);
    LinearLayout container = (LinearLayout) root.findViewById(containerId);
    ViewSlots binding = new ViewSlots(action, title, container);
    epgRows.put(action, binding);
    title.setOnClickListener(
        new ClickHandler(this, binding, 5));
    title.setOnKeyListener(
        new RowHeaderKeyListener(this, binding, 10));
    container.removeAllViews();
    binding.viewsByType.clear();
    binding.cachedView = null;
    View noneOption =
        inflater.inflate(
            R.layout.item_remote_mapping_option, container, false);
    noneOption.setFocusable(true);
    noneOption.setClickable(true);
    bindNoneOption(noneOption);
    boolean firstOption = container.getChildCount() == 0;
    container.addView(noneOption);
    noneOption.setOnClickListener(
        new ActionClickListener(this, binding, null, 8));
    noneOption.setOnKeyListener(
        new RemoteKeyListener(this, binding, null, firstOption, 1));
    if (firstOption) {
      noneOption.setNextFocusUpId(title.getId());
    }
    binding.cachedView = noneOption;
    for (ColorButton color : ColorButton.values()) {
      View option =
          inflater.inflate(
              R.layout.item_remote_mapping_option, container, false);
      option.setTag(color);
      option.setFocusable(true);
      option.setClickable(true);
      View indicator =
          option.findViewById(R.id.remoteOptionColorIndicator);
      TextView optionLabel =
          (TextView) option.findViewById(R.id.remoteOptionLabel);
      int colorInt = ContextCompat.getColor(requireContext(), color.colorResId);
      ViewCompat.setBackgroundTintList(indicator, ColorStateList.valueOf(colorInt));
      optionLabel.setText(color.labelResId);
      option.setContentDescription(getString(color.labelResId));
      boolean first = container.getChildCount() == 0;
      container.addView(option);
      option.setOnClickListener(
          new ActionClickListener(this, binding, color, 8));
      option.setOnKeyListener(
          new RemoteKeyListener(this, binding, color, first, 1));
      if (first) {
        option.setNextFocusUpId(title.getId());
      }
      binding.viewsByType.put(color, option);
    }
    updateEpgRow(binding);
    return binding;
  }

  /**
   * Gives a "none" option the neutral remote_button_none tint and the "none" label and
   * description.
   */
  public final void bindNoneOption(View option) {
    View indicator = option.findViewById(R.id.remoteOptionColorIndicator);
    TextView optionLabel = (TextView) option.findViewById(R.id.remoteOptionLabel);
    int noneColor = ContextCompat.getColor(requireContext(), R.color.remote_button_none);
    ViewCompat.setBackgroundTintList(indicator, ColorStateList.valueOf(noneColor));
    optionLabel.setText(R.string.remote_mapping_option_none);
    option.setContentDescription(getString(R.string.remote_mapping_option_none));
  }

  /**
   * Builds a player-key row from item_player_key_option, whose root is cast to LinearLayout, so
   * that layout must keep a LinearLayout root. Options are "none" followed by each DpadKey in enum
   * order, and each is registered in viewsByType.
   */
  public final RowBinding createKeyRow(
      LayoutInflater inflater,
      View root,
      PlayerAction action,
      int labelId,
      int containerId) {
    TextView label = (TextView) root.findViewById(labelId);
    LinearLayout container = (LinearLayout) root.findViewById(containerId);
    RowBinding binding = new RowBinding(action, label, container);
    keyRows.put(action, binding);
    label.setOnClickListener(
        new ClickHandler(this, binding, 4));
    label.setOnKeyListener(
        new RowHeaderKeyListener(this, binding, 12));
    container.removeAllViews();
    binding.viewsByType.clear();
    binding.selectedView = null;
    View noneOption =
        inflater.inflate(
            R.layout.item_player_key_option, container, false);
    noneOption.setFocusable(true);
    noneOption.setClickable(true);
    LinearLayout row = (LinearLayout) noneOption;
    ImageView iconView =
        (ImageView) noneOption.findViewById(R.id.playerKeyOptionIcon);
    TextView labelView =
        (TextView) noneOption.findViewById(R.id.playerKeyOptionLabel);
    // Gravity 16 is CENTER_VERTICAL, aligning icon and label in the row.
    row.setGravity(16);
    iconView.setImageResource(R.drawable.ic_remote_control);
    int noneTint = ContextCompat.getColor(requireContext(), R.color.remote_button_none);
    iconView.setImageTintList(ColorStateList.valueOf(noneTint));
    labelView.setVisibility(View.VISIBLE);
    labelView.setText(R.string.remote_mapping_option_none);
    noneOption.setContentDescription(getString(R.string.remote_mapping_option_none));
    boolean firstOption = container.getChildCount() == 0;
    container.addView(noneOption);
    noneOption.setOnClickListener(
        new ActionClickListener(this, binding, null, 9));
    noneOption.setOnKeyListener(
        new RemoteKeyListener(this, binding, null, firstOption, 0));
    if (firstOption) {
      noneOption.setNextFocusUpId(label.getId());
    }
    binding.selectedView = noneOption;
    DpadKey[] allDirections = DpadKey.values();
    for (DpadKey direction : allDirections) {
      View option =
          inflater.inflate(
              R.layout.item_player_key_option, container, false);
      option.setTag(direction);
      option.setFocusable(true);
      option.setClickable(true);
      LinearLayout optionRow = (LinearLayout) option;
      ImageView icon =
          (ImageView) option.findViewById(R.id.playerKeyOptionIcon);
      TextView labelView2 =
          (TextView) option.findViewById(R.id.playerKeyOptionLabel);
      int iconRes;
      // Icons are picked by ordinal, so this depends on DpadKey's declaration order: 0 left, 1
      // right, 2 down, 3 up. Any further key gets the generic remote icon, and reordering the enum
      // would swap the icons.
      switch (direction.ordinal()) {
        case 0:
          iconRes = R.drawable.ic_dpad_left;
          break;
        case 1:
          iconRes = R.drawable.ic_dpad_right;
          break;
        case 2:
          iconRes = R.drawable.ic_dpad_down;
          break;
        case 3:
          iconRes = R.drawable.ic_dpad_up;
          break;
        default:
          iconRes = R.drawable.ic_remote_control;
          break;
      }
      icon.setImageResource(iconRes);
      // Direction icons keep their own colors. Only the "none" option gets a tint.
      icon.setImageTintList(null);
      android.view.ViewGroup.MarginLayoutParams params =
          (android.view.ViewGroup.MarginLayoutParams) icon.getLayoutParams();
      int margin = getResources().getDimensionPixelSize(R.dimen.remote_mapping_player_option_icon_spacing);
      // Layout params are reassigned only when the margin differs, avoiding a relayout on every
      // option.
      if (params.getMarginEnd() != margin) {
        params.setMarginEnd(margin);
        icon.setLayoutParams(params);
      }
      optionRow.setGravity(16);
      labelView2.setVisibility(View.VISIBLE);
      labelView2.setText(direction.labelResId);
      option.setContentDescription(getString(direction.labelResId));
      boolean first = container.getChildCount() == 0;
      container.addView(option);
      option.setOnClickListener(
          new ActionClickListener(this, binding, direction, 9));
      option.setOnKeyListener(
          new RemoteKeyListener(this, binding, direction, first, 0));
      if (first) {
        option.setNextFocusUpId(label.getId());
      }
      binding.viewsByType.put(direction, option);
    }
    updateKeyRow(binding);
    return binding;
  }

  /**
   * Like updateGeneralRow, but the label is a plain string with no color dot. Example: key
   * assigned with label L on an open row gives "L ▲"; on a closed row with no key it gives the
   * "none" string plus " ▼".
   */
  public final void updateKeyRow(RowBinding binding) {
    if (binding == null) {
      return;
    }
    DpadKey assigned = (DpadKey) keyAssignments.get(binding.host);
    String assignedLabel =
        assigned != null
            ? getString(assigned.labelResId)
            : getString(R.string.remote_mapping_option_none);
    SpannableStringBuilder builder =
        new SpannableStringBuilder();
    builder.append(assignedLabel);
    builder.append(binding.collapsed ? " ▲" : " ▼");
    String decorated = builder.toString();
    binding.label.setText(decorated);
    binding.label.setContentDescription(
        getString(R.string.remote_mapping_assigned_to, new Object[] {assignedLabel}));
    binding.label.setSelected(binding.collapsed);
    for (Map.Entry<DpadKey, View> entry : binding.viewsByType.entrySet()) {
      View option = (View) entry.getValue();
      DpadKey optionKey = (DpadKey) entry.getKey();
      option.setSelected((optionKey == assigned));
    }
    if (binding.selectedView != null) {
      binding.selectedView.setSelected((assigned == null));
    }
  }

  /**
   * For an assigned button the text starts with a dot colored by a ForegroundColorSpan over index
   * 0 to 1, then a space. Example: closed row, button labeled L gives "⬤ L ▼" with only the dot
   * colored. With no button it is just the label and arrow.
   */
  public final SpannableStringBuilder buildAssignmentLabel(
      boolean expanded, ColorButton assigned, String assignedLabel) {
    SpannableStringBuilder builder =
        new SpannableStringBuilder();
    if (assigned != null) {
      int color = ContextCompat.getColor(requireContext(), assigned.colorResId);
      builder.append('⬤');
      builder.setSpan(
          new ForegroundColorSpan(color),
          0,
          1,
          33);
      builder.append(' ');
    }
    builder.append(assignedLabel);
    builder.append(expanded ? " ▲" : " ▼");
    return builder;
  }

  /**
   * RemoteMappings yields button-to-action. It is inverted under the RemoteMappings.class lock
   * that the assign* writers also hold. If two buttons map to one action, EnumMap iteration is in
   * enum order, so the later button overwrites the earlier one. A second load outside the lock is
   * scanned only for actions the first left unmapped. Every PanelAction ends up as a key, with
   * null meaning none.
   */
  public final void loadGeneralAssignments() {
    Context context = requireContext();
    EnumMap<PanelAction, ColorButton> reverse;
    synchronized (RemoteMappings.class) {
      EnumMap<ColorButton, PanelAction> panels = RemoteMappings.loadColorPanels(context);
      reverse = new EnumMap(PanelAction.class);
      for (Map.Entry<ColorButton, PanelAction> entry : panels.entrySet()) {
        reverse.put((PanelAction) entry.getValue(), (ColorButton) entry.getKey());
      }
    }
    EnumMap<ColorButton, PanelAction> colorPanels =
        RemoteMappings.loadColorPanels(context);
    generalAssignments.clear();
    for (PanelAction action : PanelAction.values()) {
      ColorButton assigned = (ColorButton) reverse.get(action);
      if (assigned == null) {
        for (Map.Entry<ColorButton, PanelAction> entry : colorPanels.entrySet()) {
          if (entry.getValue() == action) {
            assigned = (ColorButton) entry.getKey();
            break;
          }
        }
      }
      generalAssignments.put(action, assigned);
    }
  }

  /**
   * Same inversion as loadGeneralAssignments for d-pad keys. A key that several actions share
   * cannot occur here, since the source map has one action per key.
   */
  public final void loadKeyAssignments() {
    Context context = requireContext();
    EnumMap<PlayerAction, DpadKey> reverse;
    synchronized (RemoteMappings.class) {
      EnumMap<DpadKey, PlayerAction> actions =
          RemoteMappings.loadDpadPlayerActions(context);
      reverse = new EnumMap(PlayerAction.class);
      for (Map.Entry<DpadKey, PlayerAction> entry : actions.entrySet()) {
        reverse.put((PlayerAction) entry.getValue(), (DpadKey) entry.getKey());
      }
    }
    EnumMap<DpadKey, PlayerAction> dpadActions =
        RemoteMappings.loadDpadPlayerActions(context);
    keyAssignments.clear();
    for (PlayerAction action : PlayerAction.values()) {
      DpadKey assigned = (DpadKey) reverse.get(action);
      if (assigned == null) {
        for (Map.Entry<DpadKey, PlayerAction> entry : dpadActions.entrySet()) {
          if (entry.getValue() == action) {
            assigned = (DpadKey) entry.getKey();
            break;
          }
        }
      }
      keyAssignments.put(action, assigned);
    }
  }

  /**
   * Same inversion for EPG color bindings, filling epgAssignments with every EpgAction.
   */
  public final void loadEpgAssignments() {
    Context context = requireContext();
    EnumMap<EpgAction, ColorButton> reverse;
    synchronized (RemoteMappings.class) {
      EnumMap<ColorButton, EpgAction> actions =
          RemoteMappings.loadColorEpgActions(context);
      reverse = new EnumMap(EpgAction.class);
      for (Map.Entry<ColorButton, EpgAction> entry : actions.entrySet()) {
        reverse.put((EpgAction) entry.getValue(), (ColorButton) entry.getKey());
      }
    }
    EnumMap<ColorButton, EpgAction> colorActions =
        RemoteMappings.loadColorEpgActions(context);
    epgAssignments.clear();
    for (EpgAction action : EpgAction.values()) {
      ColorButton assigned = (ColorButton) reverse.get(action);
      if (assigned == null) {
        for (Map.Entry<ColorButton, EpgAction> entry : colorActions.entrySet()) {
          if (entry.getValue() == action) {
            assigned = (ColorButton) entry.getKey();
            break;
          }
        }
      }
      epgAssignments.put(action, assigned);
    }
  }

  /**
   * Without premium only the prompt is shown and nothing changes. Assigning the button the action
   * already has returns early. Otherwise an action holding the requested button swaps with this
   * action. Example: X has A and Y has B; assigning B to X gives Y the button A and X the button
   * B. If X had none, Y ends with none.
   */
  public final void assignEpgButton(EpgAction action, ColorButton button) {
    if (premiumUnlocked) {
      ColorButton currentButton = (ColorButton) epgAssignments.get(action);
      if (currentButton == button) {
        return;
      }
      EpgAction conflict = null;
      if (button != null) {
        for (Map.Entry<EpgAction, ColorButton> entry : epgAssignments.entrySet()) {
          if (entry.getValue() == button) {
            conflict = (EpgAction) entry.getKey();
            break;
          }
        }
      }
      if (conflict != null && conflict != action) {
        epgAssignments.put(conflict, currentButton);
        updateEpgRow((ViewSlots) epgRows.get(conflict));
      }
      epgAssignments.put(action, button);
      ViewSlots binding = (ViewSlots) epgRows.get(action);
      updateEpgRow(binding);
      // Focus is requested now and again after DELAY_LAYOUT_MS, in case redrawing the rows moves
      // it.
      if (binding != null) {
        binding.title.requestFocus();
        binding.title.postDelayed(() -> {
            if (binding.title != null) {
              binding.title.requestFocus();
            }
          },
          DELAY_LAYOUT_MS);
      }
      // All buttons are rewritten each time, not only the changed ones, under the same lock the
      // loaders use. apply() commits to disk asynchronously.
      Context context = requireContext();
      synchronized (RemoteMappings.class) {
        // Stored per color button; a button without an action is saved as "__none__"
        EnumMap<ColorButton, EpgAction> byButton = new EnumMap(ColorButton.class);
        for (Map.Entry<EpgAction, ColorButton> entry : epgAssignments.entrySet()) {
          EpgAction key = entry.getKey();
          ColorButton value = entry.getValue();
          if (key != null && value != null) {
            byButton.put(value, key);
          }
        }
        SharedPreferences.Editor editor =
            context.getSharedPreferences("remote_control_mapping", 0).edit();
        for (ColorButton color : ColorButton.values()) {
          EpgAction mapped = byButton.get(color);
          if (mapped != null) {
            editor.putString("epg_button_" + color.key, mapped.key);
          } else {
            editor.putString("epg_button_" + color.key, "__none__");
          }
        }
        editor.apply();
      }
      return;
    }
    showPremiumPrompt();
  }

  /**
   * Same flow as assignEpgButton for panel actions. The conflict can never be action itself here:
   * action holds currentButton, which differs from button.
   */
  public final void assignGeneralButton(PanelAction action, ColorButton button) {
    if (premiumUnlocked) {
      ColorButton currentButton = (ColorButton) generalAssignments.get(action);
      if (currentButton == button) {
        return;
      }
      PanelAction conflict = null;
      if (button != null) {
        for (Map.Entry<PanelAction, ColorButton> entry : generalAssignments.entrySet()) {
          if (entry.getValue() == button) {
            conflict = (PanelAction) entry.getKey();
            break;
          }
        }
      }
      if (conflict != null) {
        ColorButton previous = (ColorButton) generalAssignments.get(action);
        generalAssignments.put(conflict, previous);
        updateGeneralRow((ControlsHolder) generalRows.get(conflict));
        // A short toast (duration 0) names the button and the action that lost it. The EPG and key
        // assignments swap silently.
        Toast.makeText(
                requireContext(),
                getString(
                    R.string.remote_mapping_conflict_toast,
                    new Object[] {
                      getString(button.labelResId), getString(conflict.labelResId)
                    }),
                0)
            .show();
      }
      generalAssignments.put(action, button);
      ControlsHolder binding = (ControlsHolder) generalRows.get(action);
      if (binding != null) {
        updateGeneralRow(binding);
        binding.label.requestFocus();
        binding.label.postDelayed(
            () -> {
              binding.label.requestFocus();
            },
            DELAY_LAYOUT_MS);
      }
      Context context = requireContext();
      synchronized (RemoteMappings.class) {
        // Stored per color button; a button without an action is saved as "__none__"
        EnumMap<ColorButton, PanelAction> byButton = new EnumMap(ColorButton.class);
        for (Map.Entry<PanelAction, ColorButton> entry : generalAssignments.entrySet()) {
          PanelAction key = entry.getKey();
          ColorButton value = entry.getValue();
          if (key != null && value != null) {
            byButton.put(value, key);
          }
        }
        SharedPreferences.Editor editor =
            context.getSharedPreferences("remote_control_mapping", 0).edit();
        for (ColorButton color : ColorButton.values()) {
          PanelAction mapped = byButton.get(color);
          if (mapped != null) {
            editor.putString("button_" + color.key, mapped.key);
          } else {
            editor.putString("button_" + color.key, "__none__");
          }
        }
        editor.apply();
      }
      return;
    }
    showPremiumPrompt();
  }

  /**
   * Same swap-and-persist flow for d-pad keys, written as "player_" plus the key's key field for
   * every DpadKey.
   */
  public final void assignKeyAction(PlayerAction action, DpadKey key) {
    if (premiumUnlocked) {
      DpadKey currentKey = (DpadKey) keyAssignments.get(action);
      if (currentKey == key) {
        return;
      }
      PlayerAction conflict = null;
      if (key != null) {
        for (Map.Entry<PlayerAction, DpadKey> entry : keyAssignments.entrySet()) {
          if (entry.getValue() == key) {
            conflict = (PlayerAction) entry.getKey();
            break;
          }
        }
      }
      if (conflict != null && conflict != action) {
        keyAssignments.put(conflict, currentKey);
        updateKeyRow((RowBinding) keyRows.get(conflict));
      }
      keyAssignments.put(action, key);
      RowBinding binding = (RowBinding) keyRows.get(action);
      updateKeyRow(binding);
      if (binding != null) {
        binding.label.requestFocus();
        binding.label.postDelayed(() -> {
            if (binding.label != null) {
              binding.label.requestFocus();
            }
          },
          DELAY_LAYOUT_MS);
      }
      Context context = requireContext();
      synchronized (RemoteMappings.class) {
        // Stored per d-pad key; a key without an action is saved as "__none__"
        EnumMap<DpadKey, PlayerAction> byKey = new EnumMap(DpadKey.class);
        for (Map.Entry<PlayerAction, DpadKey> entry : keyAssignments.entrySet()) {
          PlayerAction mappedAction = entry.getKey();
          DpadKey value = entry.getValue();
          if (mappedAction != null && value != null) {
            byKey.put(value, mappedAction);
          }
        }
        SharedPreferences.Editor editor =
            context.getSharedPreferences("remote_control_mapping", 0).edit();
        for (DpadKey direction : DpadKey.values()) {
          PlayerAction mapped = byKey.get(direction);
          if (mapped != null) {
            editor.putString("player_" + direction.key, mapped.key);
          } else {
            editor.putString("player_" + direction.key, "__none__");
          }
        }
        editor.apply();
      }
      return;
    }
    showPremiumPrompt();
  }

  /**
   * Redraws every row of all three kinds from the current assignment maps, without changing which
   * rows are open.
   */
  public final void refreshAllRows() {
    for (ControlsHolder binding : generalRows.values()) {
      updateGeneralRow(binding);
    }
    for (ViewSlots binding : epgRows.values()) {
      updateEpgRow(binding);
    }
    for (RowBinding binding : keyRows.values()) {
      updateKeyRow(binding);
    }
  }

  /**
   * Order matters: premium state is read first, then the three maps are loaded, then rows are
   * built, because each create* call draws from those maps. Any exception from SubscriptionManager
   * is treated as locked. In that case RemoteMappings.saveMappings runs before the loads, as in
   * setPremiumUnlocked.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root =
        inflater.inflate(
            R.layout.fragment_remote_control_mapping,
            container,
            false);
    tvPlayerHeader = root.findViewById(R.id.headerTvPlayer);
    tvPlayerArrow = (ImageView) root.findViewById(R.id.arrowTvPlayer);
    tvPlayerContent = (LinearLayout) root.findViewById(R.id.contentTvPlayer);
    epgHeader = root.findViewById(R.id.headerEpg);
    epgArrow = (ImageView) root.findViewById(R.id.arrowEpg);
    epgContent = (LinearLayout) root.findViewById(R.id.contentEpg);
    hintText = (TextView) root.findViewById(R.id.textMappingHint);
    // RemoteControlKeyListener's list is the TV-player content, with the TV-player header as the
    // fallback focus target.
    mappingListContainer = tvPlayerContent;
    defaultFocusView = tvPlayerHeader;
    defaultHint = hintText != null ? hintText.getText() : null;
    premiumFeatureText = getString(R.string.remote_mapping_premium_feature);
    try {
      premiumManager =
          SubscriptionManager.getInstance(requireContext());
      premiumUnlocked = premiumManager != null && premiumManager.isPremiumActive();
    } catch (Exception e) {
      premiumManager = null;
      premiumUnlocked = false;
    }
    if (!premiumUnlocked) {
      RemoteMappings.saveMappings(requireContext());
    }
    loadGeneralAssignments();
    loadEpgAssignments();
    loadKeyAssignments();

    ControlsHolder favoritesBinding =
        createGeneralRow(
            inflater,
            root,
            PanelAction.SHOW_FAVORITES_PANEL,
            R.id.textSummaryFavorites,
            R.id.optionsFavorites);
    ControlsHolder historyBinding =
        createGeneralRow(
            inflater,
            root,
            PanelAction.SHOW_HISTORY_PANEL,
            R.id.textSummaryHistory,
            R.id.optionsHistory);
    ControlsHolder addFavoriteBinding =
        createGeneralRow(
            inflater,
            root,
            PanelAction.ADD_CURRENT_TO_FAVORITES,
            R.id.textSummaryAddFavorite,
            R.id.optionsAddFavorite);
    ControlsHolder advancedBinding =
        createGeneralRow(
            inflater,
            root,
            PanelAction.SHOW_ADVANCED_CONTROLS,
            R.id.textSummaryAdvanced,
            R.id.optionsAdvanced);

    // Up focus is chained explicitly from label to previous label, starting at the TV-player
    // header.
    favoritesBinding.label.setNextFocusUpId(R.id.headerTvPlayer);
    historyBinding.label.setNextFocusUpId(R.id.textSummaryFavorites);
    addFavoriteBinding.label.setNextFocusUpId(R.id.textSummaryHistory);
    advancedBinding.label.setNextFocusUpId(R.id.textSummaryAddFavorite);

    ViewSlots epgFavoriteBinding =
        createEpgRow(
            inflater,
            root,
            EpgAction.ADD_CHANNEL_TO_FAVORITES,
            R.id.textSummaryEpgFavorites,
            R.id.optionsEpgFavorites);
    ViewSlots epgDetailsBinding =
        createEpgRow(
            inflater,
            root,
            EpgAction.SHOW_PROGRAM_DETAILS,
            R.id.textSummaryEpgDetails,
            R.id.optionsEpgDetails);
    ViewSlots epgExitBinding =
        createEpgRow(
            inflater,
            root,
            EpgAction.EXIT_APPLICATION,
            R.id.textSummaryEpgExit,
            R.id.optionsEpgExit);
    ViewSlots epgCustomGroupBinding =
        createEpgRow(
            inflater,
            root,
            EpgAction.ADD_TO_CUSTOM_GROUP,
            R.id.textSummaryEpgCustomGroup,
            R.id.optionsEpgCustomGroup);

    // EPG labels chain the same way, starting from the EPG header.
    epgFavoriteBinding.title.setNextFocusUpId(R.id.headerEpg);
    epgDetailsBinding.title.setNextFocusUpId(R.id.textSummaryEpgFavorites);
    epgExitBinding.title.setNextFocusUpId(R.id.textSummaryEpgDetails);
    epgCustomGroupBinding.title.setNextFocusUpId(R.id.textSummaryEpgExit);

    RowBinding keyControlsBinding =
        createKeyRow(
            inflater,
            root,
            PlayerAction.SHOW_CONTROLS_PANEL,
            R.id.textSummaryKeyControls,
            R.id.optionsKeyControls);
    RowBinding keyEpgBinding =
        createKeyRow(
            inflater,
            root,
            PlayerAction.SHOW_EPG_PANEL,
            R.id.textSummaryKeyEpg,
            R.id.optionsKeyEpg);
    RowBinding keyProgramListBinding =
        createKeyRow(
            inflater,
            root,
            PlayerAction.SHOW_PROGRAM_LIST,
            R.id.textSummaryKeyProgramList,
            R.id.optionsKeyProgramList);
    RowBinding keyProgramInfoBinding =
        createKeyRow(
            inflater,
            root,
            PlayerAction.SHOW_CURRENT_PROGRAM_DETAILS,
            R.id.textSummaryKeyProgramInfo,
            R.id.optionsKeyProgramInfo);
    RowBinding keyChannelNextBinding =
        createKeyRow(
            inflater,
            root,
            PlayerAction.CHANNEL_NEXT,
            R.id.textSummaryKeyChannelNext,
            R.id.optionsKeyChannelNext);
    RowBinding keyChannelPreviousBinding =
        createKeyRow(
            inflater,
            root,
            PlayerAction.CHANNEL_PREVIOUS,
            R.id.textSummaryKeyChannelPrevious,
            R.id.optionsKeyChannelPrevious);

    // The first player-key label moves Up to the last general row's label, so the key rows follow
    // the general rows in Up order.
    keyControlsBinding.label.setNextFocusUpId(R.id.textSummaryAdvanced);
    keyEpgBinding.label.setNextFocusUpId(R.id.textSummaryKeyControls);
    keyProgramListBinding.label.setNextFocusUpId(R.id.textSummaryKeyEpg);
    keyProgramInfoBinding.label.setNextFocusUpId(R.id.textSummaryKeyProgramList);
    keyChannelNextBinding.label.setNextFocusUpId(R.id.textSummaryKeyProgramInfo);
    keyChannelPreviousBinding.label.setNextFocusUpId(R.id.textSummaryKeyChannelNext);
    // Both sections start open with their arrows rotated. Header listeners are attached only when
    // all three of a section's views exist.
    if (tvPlayerHeader != null && tvPlayerArrow != null && tvPlayerContent != null) {
      tvPlayerContent.setVisibility(0);
      tvPlayerArrow.setRotation(180.0f);
      tvPlayerHeader.setOnClickListener(new RemoteControlClickListener(this, 1));
      tvPlayerHeader.setOnKeyListener(new SectionHeaderKeyListener(this, 0));
    }
    if (epgHeader != null && epgArrow != null && epgContent != null) {
      epgContent.setVisibility(0);
      epgArrow.setRotation(180.0f);
      epgHeader.setOnClickListener(new RemoteControlClickListener(this, 0));
      epgHeader.setOnKeyListener(new SectionHeaderKeyListener(this, 1));
    }
    // Sets the hint and header badges and redraws every row once everything is bound.
    refreshLabels();
    return root;
  }

  /**
   * Retries getting the SubscriptionManager when onCreateView failed; with none available the
   * screen is locked. Otherwise premium changes are observed through the view's lifecycle owner.
   * The final refreshLabels runs in every case, including when the fragment is not added;
   * refreshLabels itself returns early then.
   */
  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (isAdded()) {
      if (premiumManager == null) {
        try {
          premiumManager =
              SubscriptionManager.getInstance(requireContext());
        } catch (Exception e) {
          premiumManager = null;
        }
      }
      SubscriptionManager manager = premiumManager;
      if (manager == null) {
        setPremiumUnlocked(false);
      } else {
        manager.premiumStateView.observe(
            getViewLifecycleOwner(),
            new FragmentObserver(this, 5));
      }
    }
    refreshLabels();
  }

}
