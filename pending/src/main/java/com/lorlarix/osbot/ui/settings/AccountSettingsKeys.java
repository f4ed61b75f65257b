package com.lorlarix.osbot.ui.settings;

/**
 * Static keys, built once when the class is first used and shared by every caller; the class is
 * abstract and never instantiated.
 */
public abstract class AccountSettingsKeys {
    public static final u0.a_2 accountNameSetting = new u0.a_2(SettingsButtonContent.LoadingTonalButton, false, -1315093080);
    public static final u0.a_2 accountEmailSetting = new u0.a_2(SettingsButtonContent.UpdateOutlinedButton, false, 10977224);
    public static final u0.a_2 accountPhoneSetting = new u0.a_2(SettingsButtonContent.DeleteOutlinedButton, false, -51199041);
    public static final u0.a_2 accountAvatarSetting = new u0.a_2(SettingsButtonContent.SaveTextButtonPlain, false, 1769658680);
    public static final u0.a_2 accountPasswordSetting = new u0.a_2(SettingsButtonContent.CancelTextButtonSecondary, false, -280750218);
    public static final u0.a_2 accountTokenSetting = new u0.a_2(SettingsComposables.saveConfigFileTitle, false, 699717265);
    public static final u0.a_2 accountRegionSetting = new u0.a_2(SettingsComposables.nameLabel, false, 335782742);
    public static final u0.a_2 accountLanguageSetting = new u0.a_2(SettingsComposables.configFileNameLabel, false, 599479767);
    public static final u0.a_2 accountTwoFactorSetting = new u0.a_2(SettingsButtonContent.ConfirmTextButton, false, 626248299);
    public static final u0.a_2 accountLinkSetting = new u0.a_2(SettingsButtonContent.CancelTextButtonPlain, false, 915067689);
}
