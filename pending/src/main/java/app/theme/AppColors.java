/*
 * Immutable bundle of the app's named theme colors, each held as a long, with field-wise equality.
 * AppColorPalettes constructs one light and one dark instance positionally, and ThemedContainer
 * selects one by theme. equals, hashCode and toString each walk every field in declaration order,
 * so adding, removing or reordering a color means changing the constructor, all three methods and
 * both palette calls together. Color comparison and text formatting go through t_2.c and t_2.i,
 * and hash and string assembly through ComposeUtils helpers.
 */
package app.theme;

import app.chat.ui.ComposeUtils;

import e1.t_2;

public final class AppColors {
   /**
    * Colors are raw long values; this class never checks or converts them, it only stores,
    * compares, hashes and prints them.
    */
   public final long pageBg;
   public final long cardBg;
   public final long textPrimary;
   public final long textSecondary;
   public final long textHint;
   public final long iconDefault;
   public final long divider;
   public final long primary;
   public final long userBubbleBg;
   public final long inputBorder;
   /**
    * Both palettes pass ColorTokens.groupLabel here, so this slot does not change between light
    * and dark.
    */
   public final long groupLabel;
   public final long fillSecondary;
   public final long sliderTrackBg;
   /**
    * Like groupLabel, set from one shared token, ColorTokens.dangerText, in both palettes.
    */
   public final long dangerText;
   /**
    * The light palette reuses lightPageBg here, so it equals pageBg in light; the dark palette has
    * a separate darkTopBarBg token.
    */
   public final long topBarBg;
   public final long dialogBg;
   public final long textDescription;
   /**
    * Set to the same token as cardBg in both palettes.
    */
   public final long toolCardBg;
   public final long reasoningBorder;
   public final long toolResultBg;
   /**
    * Shares a token with reasoningBorder in both palettes: lightDivider in light,
    * darkReasoningBorder in dark.
    */
   public final long toolResultBorder;
   public final long weakText;
   public final long contentText;
   /**
    * The light palette has its own lightToolDivider here, while the dark palette reuses
    * darkReasoningBorder.
    */
   public final long toolDivider;
   public final long chevronIcon;
   /**
    * Again lightDivider or darkReasoningBorder, matching reasoningBorder in each palette.
    */
   public final long timelineConnector;
   /**
    * Equals toolResultBg in both palettes, just as toolChipText equals textDescription.
    */
   public final long toolChipBg;
   public final long toolChipText;
   /**
    * Both palettes build this from the same literal through e0_2.c rather than from a ColorTokens
    * entry.
    */
   public final long shimmerHighlight;

   /**
    * Every parameter is a long, so type checking cannot catch two colors passed in swapped order;
    * callers must follow this exact order, which is also the field and method walk order. Example:
    * the eleventh argument lands in groupLabel, the fifteenth in topBarBg.
    */
   public AppColors(long pageBg, long cardBg, long textPrimary, long textSecondary, long textHint, long iconDefault, long divider, long primary, long userBubbleBg, long inputBorder, long groupLabel, long fillSecondary, long sliderTrackBg, long dangerText, long topBarBg, long dialogBg, long textDescription, long toolCardBg, long reasoningBorder, long toolResultBg, long toolResultBorder, long weakText, long contentText, long toolDivider, long chevronIcon, long timelineConnector, long toolChipBg, long toolChipText, long shimmerHighlight) {
      this.pageBg = pageBg;
      this.cardBg = cardBg;
      this.textPrimary = textPrimary;
      this.textSecondary = textSecondary;
      this.textHint = textHint;
      this.iconDefault = iconDefault;
      this.divider = divider;
      this.primary = primary;
      this.userBubbleBg = userBubbleBg;
      this.inputBorder = inputBorder;
      this.groupLabel = groupLabel;
      this.fillSecondary = fillSecondary;
      this.sliderTrackBg = sliderTrackBg;
      this.dangerText = dangerText;
      this.topBarBg = topBarBg;
      this.dialogBg = dialogBg;
      this.textDescription = textDescription;
      this.toolCardBg = toolCardBg;
      this.reasoningBorder = reasoningBorder;
      this.toolResultBg = toolResultBg;
      this.toolResultBorder = toolResultBorder;
      this.weakText = weakText;
      this.contentText = contentText;
      this.toolDivider = toolDivider;
      this.chevronIcon = chevronIcon;
      this.timelineConnector = timelineConnector;
      this.toolChipBg = toolChipBg;
      this.toolChipText = toolChipText;
      this.shimmerHighlight = shimmerHighlight;
   }

   /**
    * Returns true at once for the same instance, and false for null or any non-AppColors object,
    * since instanceof fails on null. Otherwise it compares fields pairwise with t_2.c in
    * declaration order and returns false at the first pair t_2.c rejects; only when every earlier
    * pair passes is the shimmerHighlight result returned as is.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AppColors)) {
         return false;
      } else {
         AppColors colors = (AppColors)other;
         // Check order follows field declaration; it changes only which mismatch is found first,
         // not the outcome.
         if (!t_2.c(this.pageBg, colors.pageBg)) {
            return false;
         } else if (!t_2.c(this.cardBg, colors.cardBg)) {
            return false;
         } else if (!t_2.c(this.textPrimary, colors.textPrimary)) {
            return false;
         } else if (!t_2.c(this.textSecondary, colors.textSecondary)) {
            return false;
         } else if (!t_2.c(this.textHint, colors.textHint)) {
            return false;
         } else if (!t_2.c(this.iconDefault, colors.iconDefault)) {
            return false;
         } else if (!t_2.c(this.divider, colors.divider)) {
            return false;
         } else if (!t_2.c(this.primary, colors.primary)) {
            return false;
         } else if (!t_2.c(this.userBubbleBg, colors.userBubbleBg)) {
            return false;
         } else if (!t_2.c(this.inputBorder, colors.inputBorder)) {
            return false;
         } else if (!t_2.c(this.groupLabel, colors.groupLabel)) {
            return false;
         } else if (!t_2.c(this.fillSecondary, colors.fillSecondary)) {
            return false;
         } else if (!t_2.c(this.sliderTrackBg, colors.sliderTrackBg)) {
            return false;
         } else if (!t_2.c(this.dangerText, colors.dangerText)) {
            return false;
         } else if (!t_2.c(this.topBarBg, colors.topBarBg)) {
            return false;
         } else if (!t_2.c(this.dialogBg, colors.dialogBg)) {
            return false;
         } else if (!t_2.c(this.textDescription, colors.textDescription)) {
            return false;
         } else if (!t_2.c(this.toolCardBg, colors.toolCardBg)) {
            return false;
         } else if (!t_2.c(this.reasoningBorder, colors.reasoningBorder)) {
            return false;
         } else if (!t_2.c(this.toolResultBg, colors.toolResultBg)) {
            return false;
         } else if (!t_2.c(this.toolResultBorder, colors.toolResultBorder)) {
            return false;
         } else if (!t_2.c(this.weakText, colors.weakText)) {
            return false;
         } else if (!t_2.c(this.contentText, colors.contentText)) {
            return false;
         } else if (!t_2.c(this.toolDivider, colors.toolDivider)) {
            return false;
         } else if (!t_2.c(this.chevronIcon, colors.chevronIcon)) {
            return false;
         } else if (!t_2.c(this.timelineConnector, colors.timelineConnector)) {
            return false;
         } else if (!t_2.c(this.toolChipBg, colors.toolChipBg)) {
            return false;
         } else if (!t_2.c(this.toolChipText, colors.toolChipText)) {
            return false;
         } else {
            return t_2.c(this.shimmerHighlight, colors.shimmerHighlight);
         }
      }
   }

   /**
    * Starts from pageBg's hash times 31, folds each of the next twenty-seven fields into result
    * through ComposeUtils.hashLong with 31 passed alongside, and finally adds shimmerHighlight's
    * hash without a further multiply. Long.hashCode(v) is (int)(v ^ (v >>> 32)); for pageBg
    * 0x0000000100000002 that gives 1 ^ 2 = 3, so the start value is 93. Int arithmetic wraps on
    * overflow, as Java defines, so large color values simply wrap.
    */
   @Override
   public final int hashCode() {
      // Reads the color class's static hash field; the value is not used.
      int seed = t_2.h;
      int result = Long.hashCode(this.pageBg) * 31;
      result = ComposeUtils.hashLong(result, 31, this.cardBg);
      result = ComposeUtils.hashLong(result, 31, this.textPrimary);
      result = ComposeUtils.hashLong(result, 31, this.textSecondary);
      result = ComposeUtils.hashLong(result, 31, this.textHint);
      result = ComposeUtils.hashLong(result, 31, this.iconDefault);
      result = ComposeUtils.hashLong(result, 31, this.divider);
      result = ComposeUtils.hashLong(result, 31, this.primary);
      result = ComposeUtils.hashLong(result, 31, this.userBubbleBg);
      result = ComposeUtils.hashLong(result, 31, this.inputBorder);
      result = ComposeUtils.hashLong(result, 31, this.groupLabel);
      result = ComposeUtils.hashLong(result, 31, this.fillSecondary);
      result = ComposeUtils.hashLong(result, 31, this.sliderTrackBg);
      result = ComposeUtils.hashLong(result, 31, this.dangerText);
      result = ComposeUtils.hashLong(result, 31, this.topBarBg);
      result = ComposeUtils.hashLong(result, 31, this.dialogBg);
      result = ComposeUtils.hashLong(result, 31, this.textDescription);
      result = ComposeUtils.hashLong(result, 31, this.toolCardBg);
      result = ComposeUtils.hashLong(result, 31, this.reasoningBorder);
      result = ComposeUtils.hashLong(result, 31, this.toolResultBg);
      result = ComposeUtils.hashLong(result, 31, this.toolResultBorder);
      result = ComposeUtils.hashLong(result, 31, this.weakText);
      result = ComposeUtils.hashLong(result, 31, this.contentText);
      result = ComposeUtils.hashLong(result, 31, this.toolDivider);
      result = ComposeUtils.hashLong(result, 31, this.chevronIcon);
      result = ComposeUtils.hashLong(result, 31, this.timelineConnector);
      result = ComposeUtils.hashLong(result, 31, this.toolChipBg);
      result = ComposeUtils.hashLong(result, 31, this.toolChipText);
      return Long.hashCode(this.shimmerHighlight) + result;
   }

   /**
    * Formats every field with t_2.i first, then assembles the text AppColors(pageBg=...,
    * cardBg=..., ...) in declaration order. Strings reach the ComposeUtils helpers in output
    * order, so each field's label is passed in the call before its value's call; inserting a field
    * means shifting labels across calls.
    */
   @Override
   public final String toString() {
      String pageBgText = t_2.i(this.pageBg);
      String cardBgText = t_2.i(this.cardBg);
      String textPrimaryText = t_2.i(this.textPrimary);
      String textSecondaryText = t_2.i(this.textSecondary);
      String textHintText = t_2.i(this.textHint);
      String iconDefaultText = t_2.i(this.iconDefault);
      String dividerText = t_2.i(this.divider);
      String primaryText = t_2.i(this.primary);
      String userBubbleBgText = t_2.i(this.userBubbleBg);
      String inputBorderText = t_2.i(this.inputBorder);
      String groupLabelText = t_2.i(this.groupLabel);
      String fillSecondaryText = t_2.i(this.fillSecondary);
      String sliderTrackBgText = t_2.i(this.sliderTrackBg);
      String dangerTextText = t_2.i(this.dangerText);
      String topBarBgText = t_2.i(this.topBarBg);
      String dialogBgText = t_2.i(this.dialogBg);
      String textDescriptionText = t_2.i(this.textDescription);
      String toolCardBgText = t_2.i(this.toolCardBg);
      String reasoningBorderText = t_2.i(this.reasoningBorder);
      String toolResultBgText = t_2.i(this.toolResultBg);
      String toolResultBorderText = t_2.i(this.toolResultBorder);
      String weakTextText = t_2.i(this.weakText);
      String contentTextText = t_2.i(this.contentText);
      String toolDividerText = t_2.i(this.toolDivider);
      String chevronIconText = t_2.i(this.chevronIcon);
      String timelineConnectorText = t_2.i(this.timelineConnector);
      String toolChipBgText = t_2.i(this.toolChipBg);
      String toolChipTextText = t_2.i(this.toolChipText);
      String shimmerHighlightText = t_2.i(this.shimmerHighlight);
      StringBuilder builder = ComposeUtils.newBuilder("AppColors(pageBg=", pageBgText, ", cardBg=", cardBgText, ", textPrimary=");
      ComposeUtils.appendAll(builder, textPrimaryText, ", textSecondary=", textSecondaryText, ", textHint=");
      ComposeUtils.appendAll(builder, textHintText, ", iconDefault=", iconDefaultText, ", divider=");
      ComposeUtils.appendAll(builder, dividerText, ", primary=", primaryText, ", userBubbleBg=");
      ComposeUtils.appendAll(builder, userBubbleBgText, ", inputBorder=", inputBorderText, ", groupLabel=");
      ComposeUtils.appendAll(builder, groupLabelText, ", fillSecondary=", fillSecondaryText, ", sliderTrackBg=");
      ComposeUtils.appendAll(builder, sliderTrackBgText, ", dangerText=", dangerTextText, ", topBarBg=");
      ComposeUtils.appendAll(builder, topBarBgText, ", dialogBg=", dialogBgText, ", textDescription=");
      ComposeUtils.appendAll(builder, textDescriptionText, ", toolCardBg=", toolCardBgText, ", reasoningBorder=");
      ComposeUtils.appendAll(builder, reasoningBorderText, ", toolResultBg=", toolResultBgText, ", toolResultBorder=");
      ComposeUtils.appendAll(builder, toolResultBorderText, ", weakText=", weakTextText, ", contentText=");
      ComposeUtils.appendAll(builder, contentTextText, ", toolDivider=", toolDividerText, ", chevronIcon=");
      ComposeUtils.appendAll(builder, chevronIconText, ", timelineConnector=", timelineConnectorText, ", toolChipBg=");
      ComposeUtils.appendAll(builder, toolChipBgText, ", toolChipText=", toolChipTextText, ", shimmerHighlight=");
      // The last call adds the shimmerHighlight text and the closing parenthesis, so all
      // twenty-nine colors appear in the result.
      return ComposeUtils.appendAndBuild(builder, shimmerHighlightText, ")");
   }
}
