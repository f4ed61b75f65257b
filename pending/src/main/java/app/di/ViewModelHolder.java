package app.di;

/**
 * Fields are public and null until assigned. ViewModelFactory cases 4, 7 and 8 read the first
 * five, so those must be set before the cases run.
 */
public final class ViewModelHolder implements xc.d_2,
        ad.a_2 {
    public bd.d_2 chatRouteProvider;

    public bd.d_2 chatProvider;

    public bd.d_2 settingsProvider;

    public bd.d_2 scopeProvider;

    public bd.d_2 toolProvider;

    public ViewModelFactory credentialProvider;

    public ViewModelFactory rnAppProvider;

    public ViewModelFactory settingsViewModelFactory;

    public ViewModelFactory toolManagementFactory;

    public ViewModelFactory chatViewModelFactory;

    public ViewModelFactory agentListViewModelFactory;

    public ViewModelFactory callSettingsViewModelFactory;

    public ViewModelFactory callRecordsViewModelFactory;

    public ViewModelFactory accountViewModelFactory;
}
