package com.lorlarix.osbot.ui.settings;

/**
 * Static keys, built once at class load and shared; the class is abstract and never instantiated.
 */
public abstract class NetworkSettingsKeys {
    public static final u0.a_2 proxySetting = new u0.a_2(SettingsComposables.mcpServerTitle, false, -265547280);
    public static final u0.a_2 proxyHostSetting = new u0.a_2(SettingsComposables.mcpBackButton, false, -808480335);
    public static final u0.a_2 proxyPortSetting = new u0.a_2(SettingsComposables.mcpServersPath, false, -76388049);
    public static final u0.a_2 timeoutSetting = new u0.a_2(SettingsComposables.mcpExampleJson, false, -1881891344);
    public static final u0.a_2 retrySetting = new u0.a_2(SettingsButtonContent.RestoreDefaultOutlinedButton, false, -1300611469);
    public static final u0.a_2 ipv6Setting = new u0.a_2(SettingsButtonContent.SaveButtonPlain, false, 216397877);
}
