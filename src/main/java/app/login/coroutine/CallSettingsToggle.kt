package app.login.coroutine

import androidx.lifecycle.viewModelScope
import com.lorlarix.osbot.ui.settings.call.CallSettingsViewModel
import kotlinx.coroutines.launch

class CallSettingsToggle constructor(private val kind: Int, private val viewModel: CallSettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(it: Boolean) {
        // Each call launches a new coroutine in viewModelScope, cancelled when the view model
        // clears; kind selects what is stored.
        when (kind) {
            0 -> viewModel.viewModelScope.launch { toggleCallAgent(viewModel, it) }
            else -> viewModel.viewModelScope.launch { saveOutboundEnabled(viewModel, it) }
        }
    }
}
