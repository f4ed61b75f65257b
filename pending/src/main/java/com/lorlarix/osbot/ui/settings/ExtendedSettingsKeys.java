package com.lorlarix.osbot.ui.settings;

/**
 * Abstract holder of static keys only, so it is never instantiated. Each key is created once when
 * the class is first used, and every caller then sees that same object.
 */
public abstract class ExtendedSettingsKeys {
    public static final u0.a_2 primaryColorSetting = new u0.a_2(SettingsContentLambda5.debugModeLabel, false, 1550232016);
    public static final u0.a_2 accentColorSetting = new u0.a_2(SettingsContentLambda5.navigateBackFallback, false, -448628079);
    public static final u0.a_2 backgroundSetting = new u0.a_2(SettingsContentLambda5.serviceProviderLabel, false, -1096080131);
    public static final u0.a_2 textSizeSetting = new u0.a_2(SettingsContentLambda5.openAiProviderName, false, 1681244470);
    public static final u0.a_2 iconStyleSetting = new u0.a_2(SettingsContentLambda5.anthropicProviderName, false, -470286355);
    public static final u0.a_2 startupModeSetting = new u0.a_2(SettingsComposables.apiKeyLabel, false, 1663290579);
    public static final u0.a_2 syncModeSetting = new u0.a_2(SettingsComposables.modelNameLabel, false, 785871932);
    public static final u0.a_2 backupModeSetting = new u0.a_2(SettingsComposables.modelHint, false, -705367427);
    public static final u0.a_2 restoreModeSetting = new u0.a_2(SettingsComposables.temperatureLabel, false, 778491611);
    public static final u0.a_2 autoPlaySetting = new u0.a_2(SettingsContentLambda5.versionText, false, -712747748);
    public static final u0.a_2 autoSaveSetting = new u0.a_2(SettingsContentLambda5.temperatureRange, false, -1889548818);
    public static final u0.a_2 soundSetting = new u0.a_2(SettingsContentLambda5.maxMessagesLabel, false, 771111290);
    public static final u0.a_2 vibrationSetting = new u0.a_2(SettingsContentLambda5.maxMessagesValue, false, -720128069);
    public static final u0.a_2 wifiOnlySetting = new u0.a_2(SettingsContentLambda5.maxMessagesHint, false, -1896929139);
    public static final u0.a_2 dataSaverSetting = new u0.a_2(SettingsContentLambda5.openAiBaseUrlLabel, false, 763730969);
    public static final u0.a_2 locationSetting = new u0.a_2(SettingsContentLambda5.openAiBaseUrlDefault, false, -727508390);
    public static final u0.a_2 cameraSetting = new u0.a_2(SettingsContentLambda5.openAiBaseUrlHint, false, -1904309460);
    public static final u0.a_2 microphoneSetting = new u0.a_2(SettingsContentLambda5.anthropicBaseUrlLabel, false, 756350648);
    public static final u0.a_2 contactsSetting = new u0.a_2(SettingsContentLambda5.anthropicBaseUrlDefault, false, -734888711);
    public static final u0.a_2 calendarSetting = new u0.a_2(SettingsContentLambda5.anthropicBaseUrlHint, false, -1911689781);
    public static final u0.a_2 storageSetting = new u0.a_2(SettingsContentLambda5.providerIdLabel, false, 748970327);
    public static final u0.a_2 bluetoothSetting = new u0.a_2(SettingsContentLambda5.providerIdPlaceholder, false, -742269032);
    public static final u0.a_2 nfcSetting = new u0.a_2(SettingsContentLambda5.providerIdHint, false, -1919070102);
    public static final u0.a_2 debugSetting = new u0.a_2(SettingsButtonContent.SaveButton, false, -835555011);
    public static final u0.a_2 experimentalSetting = new u0.a_2(SettingsButtonContent.SaveAsConfigOutlinedButton, false, 944308260);
}
