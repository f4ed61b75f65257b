/*
 * Builds the app's objects from an integer id: each DependencyFactory is fixed to one id, and its
 * get() constructs the matching object, fetching collaborators through the AppComponent's
 * providers and casting them. The largest branch assembles the ToolRegistry. It registers the
 * built-in tools and hands the registry to the app-tool, MCP, personal MCP and sandbox managers.
 * It also migrates and extracts MCP config files, starts MCP discovery and applies the tool heat
 * policy. Construction cycles are broken with DoubleCheck.lazy and by filling fields on the
 * call_tool and send_message tools once the ToolExecutor exists. Some branches block with
 * runBlocking, while others launch coroutines and return before those finish.
 */
package app.di

import app.ixnetra.IxneTraTool
import miot.spec.MIoTClientManager
import access.AccessClient
import app.ui.state.SettingsState
import agent.AgentManager
import android.util.Log
import androidx.room.Room
import app.background.AppToolManager
import app.settings.AsrEngineProvider
import browser.AgentTool
import app.browser.BrowserOpenTool
import app.browser.BrowserSession
import app.browser.BrowserTool
import app.browser.CredentialManager
import app.browser.CredentialStore
import agent.messages.UniversalMessageBus
import app.tools.DialPhoneTool
import call.HangupPhoneTool
import app.tools.ManageCallEventTool
import app.call.settings.CallSettings
import app.nornedex.CallRecordManager
import app.tool.CallToolTool
import com.lorlarix.osbot.data.local.AppDatabase
import com.lorlarix.osbot.mcp.model.McpServersConfig
import com.lorlarix.osbot.tools.nornedex.data.CallDatabase
import com.lorlarix.osbot.tools.web.BuiltinTools
import com.lorlarix.osbot.tools.web.PageLoader
import contacts.ContactTool
import app.conversation.ConversationManager
import app.conversation.ConversationRunner
import dagger.hilt.android.internal.Contexts
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import app.wifi.ConnectivityTool
import app.wifi.DeviceTool
import device.SystemActionTool
import app.wifi.TimerTool
import app.wifi.SmsAndTimeTool
import app.wifi.WifiSwitchAction
import app.events.ConversationFlows
import app.events.SmsWhitelistFilter
import app.files.DirectoryListTool
import app.files.ReadFileTool
import app.files.FileTool
import app.files.FileViewTool
import app.tools2.LoadMessageTool
import app.http.HttpClientInitializer
import app.http.HttpClientSetup
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import app.island.IslandNotifier
import java.io.File
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.agent.ChatAgentService
import app.agent.LlmAgent
import app.mcp.ScreenshotTool
import app.mcp2.McpManager
import app.mcp2.PersonalMcpManager
import memory.MemoryManager
import app.chat3.SendMessageTool
import netinfo.NetworkStatusTool
import app.coroutines.ClientHolder
import app.coroutines.NoOpClientConfig
import app.coroutines.TokenHttpClients
import app.coroutines.VolcTokenProvider
import app.tool.notification.NotificationTool
import app.openai.LlmClient
import app.openai.ProviderRouter
import app.ota.OtaManager
import app.ota.VersionChecker
import app.permission.PermissionManager
import app.profile.ProfileManager
import app.prompt.PromptManager
import tools.reactnative.ReactNativeUiTool
import app.agent2.AccountRepository
import app.agent2.CloudProvider
import app.agent2.LlmSettingsRepository
import app.agent2.MessageRepository
import app.agent2.TimerDao
import app.rn.RNAppRepository
import app.rn.RNBundleManager
import app.rn.RNCodeGenerator
import app.rn.ReactInstanceHolder
import app.cloud.client.SandboxClient
import app.cloud.client.SandboxManager
import app.cloud.client.SandboxMcpBridge
import kotlinx.serialization.json.Json
import app.ui.state.JsonSettings
import app.calls.data.SettingsDataStore
import sms.event.SmsEventTool
import subagent.RnAppTool
import app.subagent.SubAgentManager
import app.timer.TimerScheduler
import app.tools3.ActiveJobHolder
import app.tools3.ToolExecutor
import app.tools3.ToolHeatPolicy
import app.tools3.ToolHeatStore
import app.tools3.ToolRegistry
import app.callagent.VolcTtsEngine
import app.ota2.PreferenceKeys
import voice.VoiceCallTool
import tools.voice.VoiceTool
import app.update.SmsKeywordWhitelist

/**
 * Extension property that reads the application Context out of the module through provideContext,
 * so every branch below can write container.module.context.
 */
private val ApplicationContextModule.context get() = ApplicationContextModule_ProvideContextFactory.provideContext(this)

/**
 * One instance serves one id. Whether a dependency is shared or rebuilt depends on the container's
 * provider for it, not on this class, because every cross-reference goes through
 * container.*Provider.get().
 */
class DependencyFactory(
    val container: AppComponent,
    val id: Int,
) : Provider<Any> {
    // Builds a new object for this factory's id on each call and returns it as Any. Callers and
    // sibling branches cast it back to the concrete type. An id outside 0..60 reaches the else
    // branch and throws AssertionError carrying that id.
    override fun get(): Any =
        when (id) {
            0 -> {
                // The scheduler gets its TimerDao from timerRepositoryProvider, and that
                // provider's object is the one built by the id 1 branch.
                TimerScheduler(
                    container.module.context,
                    container.timerRepositoryProvider.get() as TimerDao,
                )
            }
            // Wraps the timer DAO taken from the AppDatabase that id 2 produces.
            1 -> TimerDao((container.appDatabaseProvider.get() as AppDatabase).timerDao())
            2 -> {
                // Opens the Room database with migrations covering schema versions 1 through 5. An
                // existing database is stepped forward one migration at a time; for example, a
                // version 2 file runs 2→3, 3→4 and then 4→5.
                val builder =
                    Room
                        .databaseBuilder(
                            container.module.context,
                            AppDatabase::class.java,
                            "osbot_database",
                        ).addMigrations(
                            AppDatabase.MIGRATION_1_2,
                            AppDatabase.MIGRATION_2_3,
                            AppDatabase.MIGRATION_3_4,
                            AppDatabase.MIGRATION_4_5,
                        )
                builder.build()
            }
            3 -> AccountRepository(container.module.context)
            // ConversationRunner and SubAgentManager are wrapped in DoubleCheck.lazy, so they are
            // not created until first used. This matters because SubAgentManager needs LlmAgent,
            // which needs ToolExecutor, and the id 35 branch fetches AgentManager. An eager get
            // here would loop back into this constructor.
            4 ->
                AgentManager(
                    container.module.context,
                    container.toolRegistryProvider.get() as ToolRegistry,
                    container.permissionManagerProvider.get() as PermissionManager,
                    DoubleCheck.lazy(container.conversationRunnerProvider as Provider<ConversationRunner>),
                    container.llmSettingsRepositoryProvider.get() as LlmSettingsRepository,
                    container.messageBusProvider.get() as UniversalMessageBus,
                    container.promptManagerProvider.get() as PromptManager,
                    DoubleCheck.lazy(container.subAgentManagerProvider as Provider<SubAgentManager>),
                    container.conversationFlowsProvider.get() as ConversationFlows,
                )
            // Assembles the shared ToolRegistry: it gathers collaborators, creates the registry,
            // registers every built-in tool, and then wires the registry into the other managers
            // before returning it.
            5 -> {
                val context = container.module.context
                val serviceTokenHttpClient = container.serviceTokenHttpClientProvider.get() as ClientHolder
                val llmClient = container.llmClientProvider.get() as LlmClient
                val volcTtsEngine = container.volcTtsEngineProvider.get() as VolcTtsEngine
                val activeJobHolder = container.activeJobHolderProvider.get() as ActiveJobHolder
                // This VoiceCallTool is built from the TTS engine and job holder. It is one of
                // three VoiceCallTool registrations below, each with different constructor
                // arguments.
                val voiceCallTool = VoiceCallTool(volcTtsEngine, activeJobHolder)
                val timerTool = container.timerToolProvider.get() as TimerTool
                val smsEventTool = container.smsEventToolProvider.get() as SmsEventTool
                val manageCallEventTool = container.manageCallEventToolProvider.get() as ManageCallEventTool
                val mcpManager = container.mcpManagerProvider.get() as McpManager
                val personalMcpManager = container.personalMcpManagerProvider.get() as PersonalMcpManager
                val appToolManager = container.appToolManagerProvider.get() as AppToolManager
                val promptManager = container.promptManagerProvider.get() as PromptManager
                val sandboxManager = container.sandboxManagerProvider.get() as SandboxManager
                val sandboxMcpBridge = container.sandboxMcpBridgeProvider.get() as SandboxMcpBridge
                // Two VoiceTool instances are built over the same SettingsDataStore and differ
                // only in the integer 0 or 1. Both are registered further down.
                val firstVoiceTool = VoiceTool(container.settingsDataStoreProvider.get() as SettingsDataStore, 0)
                val secondVoiceTool = VoiceTool(container.settingsDataStoreProvider.get() as SettingsDataStore, 1)
                val credentialManager = container.credentialManagerProvider.get() as CredentialManager
                val credentialStore = container.credentialStoreProvider.get() as CredentialStore
                val messageRepository = container.messageRepositoryProvider.get() as MessageRepository
                val memoryManager = container.memoryManagerProvider.get() as MemoryManager
                val rnCodeGenerator = container.rnCodeGeneratorProvider.get() as RNCodeGenerator
                val rnBundleManager = container.rnBundleManagerProvider.get() as RNBundleManager
                val rnAppRepository = container.rnAppRepositoryProvider.get() as RNAppRepository
                val toolHeatPolicy = container.toolHeatPolicyProvider.get() as ToolHeatPolicy
                val dialPhoneTool = container.dialPhoneToolProvider.get() as DialPhoneTool
                val hangupPhoneTool = container.hangupPhoneToolProvider.get() as HangupPhoneTool
                val messageBus = container.messageBusProvider.get() as UniversalMessageBus
                val settingsDataStore = container.settingsDataStoreProvider.get() as SettingsDataStore
                // The registry is created fresh inside this branch, so any sharing of it across
                // the app comes from how the container scopes this provider.
                val toolRegistry = ToolRegistry(settingsDataStore)
                // Blocks the calling thread until the heat policy has reloaded its stored state.
                // That state is applied to the finished registry at the end of this branch.
                runBlocking { toolHeatPolicy.reloadState() }

                // --- 核心工具 ---
                toolRegistry.register(SmsAndTimeTool(1))
                toolRegistry.register(DeviceTool(context, 4))
                toolRegistry.register(DeviceTool(context, 1))
                toolRegistry.register(DeviceTool(context, 0))
                toolRegistry.register(SmsAndTimeTool(0))
                toolRegistry.register(DeviceTool(context, 3))
                toolRegistry.register(DeviceTool(context, 7))
                toolRegistry.register(DeviceTool(context, 5))
                toolRegistry.register(DeviceTool(context, 6))
                toolRegistry.register(DeviceTool(context, 2))
                // The HTTP client from the service-token holder is reused by the VoiceCallTool and
                // BuiltinTools registrations right after it, rather than each building its own.
                val httpClient = serviceTokenHttpClient.httpClient
                toolRegistry.register(VoiceCallTool(context, httpClient))
                toolRegistry.register(voiceCallTool)
                toolRegistry.register(ReadFileTool(context))
                toolRegistry.register(DirectoryListTool(context))
                toolRegistry.register(FileTool(context, 7))
                toolRegistry.register(FileTool(context, 0))
                toolRegistry.register(FileTool(context, 5))
                toolRegistry.register(FileTool(context, 2))
                toolRegistry.register(FileViewTool(context, 0))
                toolRegistry.register(FileTool(context, 4))
                toolRegistry.register(FileTool(context, 6))
                toolRegistry.register(SystemActionTool(context, 10))
                toolRegistry.register(FileTool(context, 3))
                toolRegistry.register(FileViewTool(context, 1))
                toolRegistry.register(FileTool(context, 1))
                toolRegistry.register(DeviceTool(context, 9))
                // This VoiceTool overload takes the PromptManager, unlike the two settings-backed
                // VoiceTool instances built earlier.
                toolRegistry.register(VoiceTool(promptManager))
                toolRegistry.register(PageLoader(serviceTokenHttpClient))
                toolRegistry.register(BuiltinTools(httpClient))
                toolRegistry.register(timerTool)
                toolRegistry.register(smsEventTool)
                toolRegistry.register(ConnectivityTool(context))
                toolRegistry.register(NetworkStatusTool(context))
                toolRegistry.register(DeviceTool(context, 8))
                toolRegistry.register(NotificationTool(context))
                toolRegistry.register(DeviceTool(context, 11))
                toolRegistry.register(DeviceTool(context, 10))
                toolRegistry.register(DeviceTool(context, 12))
                toolRegistry.register(firstVoiceTool)
                toolRegistry.register(secondVoiceTool)
                toolRegistry.register(ContactTool(context, 0))
                toolRegistry.register(VoiceCallTool(context, llmClient))
                toolRegistry.register(SystemActionTool(context, 2))
                toolRegistry.register(SystemActionTool(context, 0))
                toolRegistry.register(SystemActionTool(context, 1))
                toolRegistry.register(WifiSwitchAction(context))
                toolRegistry.register(SystemActionTool(context, 3))
                toolRegistry.register(SystemActionTool(context, 8))
                toolRegistry.register(SystemActionTool(context, 9))
                toolRegistry.register(SystemActionTool(context, 6))
                toolRegistry.register(SystemActionTool(context, 7))
                toolRegistry.register(SystemActionTool(context, 4))
                toolRegistry.register(SystemActionTool(context, 5))
                toolRegistry.register(ContactTool(context, 3))
                toolRegistry.register(ContactTool(context, 1))
                toolRegistry.register(ContactTool(context, 2))
                toolRegistry.register(dialPhoneTool)
                toolRegistry.register(hangupPhoneTool)
                toolRegistry.register(manageCallEventTool)
                // One BrowserSession is shared by the open tool, five BrowserTool variants and the
                // credential-aware AgentTool. All of them act on the same session object.
                val browserSession = BrowserSession(context)
                toolRegistry.register(BrowserOpenTool(browserSession))
                toolRegistry.register(BrowserTool(browserSession, 3))
                toolRegistry.register(BrowserTool(browserSession, 0))
                toolRegistry.register(BrowserTool(browserSession, 4))
                toolRegistry.register(BrowserTool(browserSession, 2))
                toolRegistry.register(BrowserTool(browserSession, 1))
                toolRegistry.register(AgentTool(browserSession, credentialStore, credentialManager))
                // The overloaded BuiltinTools and AgentTool constructors pick their behaviour from
                // the type of their argument: sandbox manager, message repository, memory manager
                // or RN app repository.
                toolRegistry.register(BuiltinTools(sandboxManager))
                toolRegistry.register(AgentTool(context, sandboxManager))
                toolRegistry.register(BuiltinTools(messageRepository))
                toolRegistry.register(LoadMessageTool(messageRepository))
                toolRegistry.register(BuiltinTools(memoryManager))
                toolRegistry.register(ReactNativeUiTool(context, rnCodeGenerator))
                toolRegistry.register(RnAppTool(context, rnBundleManager, rnAppRepository))
                toolRegistry.register(AgentTool(rnAppRepository))
                toolRegistry.register(BuiltinTools(rnAppRepository))
                // CallToolTool receives the registry it is being added to. Its toolExecutor is
                // filled in later by the id 35 branch, because the executor itself needs this
                // registry.
                toolRegistry.register(CallToolTool(toolRegistry))
                // SendMessageTool gets only the message bus here. Its agentManager is assigned
                // afterwards in the id 35 branch.
                toolRegistry.register(SendMessageTool(messageBus))
                toolRegistry.register(ScreenshotTool(context))
                // The Xiaomi home tools of the xiaomi_home sub-agent, on the Mijia cloud client.
                MIoTClientManager.init(context)
                // Registers one IxneTraTool per kind in 0 until KINDS. With KINDS equal to 3 that
                // gives kinds 0, 1 and 2, and with 0 it registers none. This runs after the client
                // manager has been initialised with the context.
                for (kind in 0 until IxneTraTool.KINDS) toolRegistry.register(IxneTraTool(kind))
                // The app tool manager keeps the registry as its cache, then loads its tools in a
                // coroutine on its own scope. This branch returns without waiting for that load.
                appToolManager.toolsCache = toolRegistry
                appToolManager.scope.launch { appToolManager.loadTools() }

                // The MCP manager gets the registry before discovery is launched below.
                mcpManager.toolRegistry = toolRegistry
                val configDir = mcpManager.configDir
                val legacyConfigFile = mcpManager.legacyConfigFile
                // 旧路径下的配置文件迁移到新路径
                if (legacyConfigFile != null) {
                    val configFile = mcpManager.configFile
                    if (configFile != null && configDir != null && legacyConfigFile.exists() && !configFile.exists()) {
                        try {
                            configDir.mkdirs()
                            legacyConfigFile.copyTo(configFile)
                            legacyConfigFile.delete()
                            Log.i(
                                "McpManager",
                                "已将配置从旧路径迁移: " + legacyConfigFile.absolutePath + " -> " + configFile.absolutePath,
                            )
                        } catch (e: Exception) {
                            Log.w("McpManager", "旧路径配置迁移失败（可能是权限问题，将使用默认配置）: " + e.message)
                        }
                    }
                }

                // 从 assets/mcp 解压配置文件，受保护的文件每次覆盖
                val mcpContext = mcpManager.context
                // Unpacks the files bundled under assets/mcp into configDir. An existing
                // mcp_servers.json is passed to updateConfig instead of being rewritten. Any other
                // file that already exists is kept unless it is in PROTECTED_ASSETS, in which case
                // it is rewritten every time. A missing file is always written.
                if (configDir != null) {
                    try {
                        val assetNames = mcpContext.assets.list("mcp")
                        if (assetNames != null && assetNames.isNotEmpty()) {
                            configDir.mkdirs()
                            for (name in assetNames) {
                                val file = File(configDir, name)
                                val isProtected = McpManager.PROTECTED_ASSETS.contains(name)
                                // This check comes before the protected check, so mcp_servers.json
                                // is never overwritten from assets once it exists, even if it is
                                // listed as protected.
                                if (name == "mcp_servers.json" && file.exists()) {
                                    mcpManager.updateConfig(file)
                                    continue
                                }
                                if (file.exists() && !isProtected) {
                                    continue
                                }
                                // Each asset is read and written inside its own try block, so one
                                // failing file is logged and the loop moves on to the next name.
                                try {
                                    val content =
                                        mcpContext.assets.open("mcp/$name").bufferedReader().use { it.readText() }
                                    file.writeText(content)
                                    if (isProtected) {
                                        Log.d("McpManager", "Overwritten protected asset: mcp/$name")
                                    } else {
                                        Log.d("McpManager", "Extracted asset: mcp/$name -> " + file.absolutePath)
                                    }
                                } catch (e: Exception) {
                                    Log.w("McpManager", "Failed to extract mcp/$name", e)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("McpManager", "Failed to extract mcp assets", e)
                    }
                }

                // Reads the config text and replaces the ${MCP_SERVER_URL} placeholder with a
                // fixed URL before decoding. A read or parse failure is logged, and an empty
                // McpServersConfig is used instead, so the rest of construction still runs.
                val config =
                    try {
                        val text =
                            mcpManager
                                .readConfigText()
                                .replace("\${MCP_SERVER_URL}", "https://api.example/mcp-proxy/streamable")
                        Log.d("McpManager", "配置文件内容长度: " + text.length + " 字符")
                        val parsed = mcpManager.json.decodeFromString(McpServersConfig.serializer(), text)
                        parsed.servers.forEachIndexed { index, server ->
                            Log.d(
                                "McpManager",
                                "  服务器[" + index + "]: name=" + server.name + ", enabled=" + server.enabled +
                                    ", providers=" + server.providers,
                            )
                        }
                        parsed
                    } catch (e: Exception) {
                        Log.e("McpManager", "解析 MCP 配置失败，返回空配置: " + e.message, e)
                        McpServersConfig()
                    }
                Log.i("McpManager", "MCP 配置加载完成: " + config.servers.size + " 个服务器")
                if (config.servers.isEmpty()) {
                    Log.i("McpManager", "MCP 配置为空，跳过发现")
                } else {
                    // Only servers that are enabled and whose resolvedUrl is non-blank are
                    // discovered. For example, if one of three servers is disabled and another has
                    // a blank URL, one server remains.
                    val enabledServers = config.servers.filter { it.enabled && it.resolvedUrl.isNotBlank() }
                    if (enabledServers.isEmpty()) {
                        Log.i("McpManager", "没有启用的 MCP 服务器，跳过发现")
                    } else {
                        Log.i(
                            "McpManager",
                            "开始异步发现 " + enabledServers.size + " 个 MCP 服务器: " +
                                enabledServers.joinToString { it.name },
                        )
                        // Discovery runs on Dispatchers.IO in a new scope. The registry is
                        // returned before the discovered tools are known.
                        CoroutineScope(Dispatchers.IO).launch { mcpManager.discoverTools(enabledServers) }
                    }
                }

                // The personal MCP manager gets the registry before loadConfig runs, and the
                // sandbox bridge receives the same registry.
                personalMcpManager.toolRegistry = toolRegistry
                personalMcpManager.loadConfig()
                sandboxMcpBridge.toolRegistry = toolRegistry

                // 监听工具装备变化，重新生成系统提示词
                toolHeatPolicy.onPolicyChanged = { _, _ -> toolRegistry.generateEquipmentPrompt() }
                // Blocks until the heat policy has been applied to the registry, so callers
                // receive it with the policy already in effect.
                runBlocking { toolHeatPolicy.applyTo(toolRegistry) }
                toolRegistry
            }
            // Token-backed client for the OSBOT_API provider, built with NoOpClientConfig. The id
            // 9 branch uses the same provider but configures it with HttpClientInitializer.
            6 ->
                TokenHttpClients.createClient(
                    CloudProvider.OSBOT_API,
                    container.accountRepositoryProvider.get() as AccountRepository,
                    NoOpClientConfig,
                )
            // Creates nothing itself: it returns whatever providerRouterProvider yields, cast to
            // ProviderRouter.
            7 -> container.providerRouterProvider.get() as ProviderRouter
            // Builds a ProviderRouter over the holder supplied by dynHttpClientProvider.
            8 -> ProviderRouter(container.dynHttpClientProvider.get() as ClientHolder)
            9 ->
                TokenHttpClients.createClient(
                    CloudProvider.OSBOT_API,
                    container.accountRepositoryProvider.get() as AccountRepository,
                    HttpClientInitializer,
                )
            // The TTS engine reads settings and takes its token source from the VolcTokenProvider.
            // The same token provider feeds AsrEngineProvider in the last branch.
            10 ->
                VolcTtsEngine(
                    container.settingsDataStoreProvider.get() as SettingsDataStore,
                    container.volcTokenProviderProvider.get() as VolcTokenProvider,
                )
            11 -> SettingsDataStore(container.module.context)
            // The token provider makes its requests through the service-token client holder.
            12 -> VolcTokenProvider(container.serviceTokenHttpClientProvider.get() as ClientHolder)
            13 -> ActiveJobHolder()
            14 ->
                TimerTool(
                    container.timerRepositoryProvider.get() as TimerDao,
                    container.timerSchedulerProvider.get() as TimerScheduler,
                )
            15 -> SmsEventTool(container.settingsDataStoreProvider.get() as SettingsDataStore)
            16 -> ManageCallEventTool(container.callSettingsProvider.get() as CallSettings)
            17 -> CallSettings(container.module.context)
            18 -> McpManager(container.module.context, container.serviceTokenHttpClientProvider.get() as ClientHolder)
            19 -> PersonalMcpManager(container.module.context, container.httpClientProvider.get() as HttpClient)
            // A plain Ktor client on the OkHttp engine, configured by HttpClientSetup. The id 19
            // branch passes it to PersonalMcpManager.
            20 -> HttpClient(OkHttp, HttpClientSetup)
            21 -> AppToolManager(container.module.context)
            22 -> PromptManager(container.module.context)
            // SandboxManager and SandboxMcpBridge both take SandboxClient from
            // sandboxClientProvider.
            23 ->
                SandboxManager(
                    container.sandboxClientProvider.get() as SandboxClient,
                    container.settingsDataStoreProvider.get() as SettingsDataStore,
                    container.sandboxMcpBridgeProvider.get() as SandboxMcpBridge,
                )
            24 -> SandboxClient(container.serviceTokenHttpClientProvider.get() as ClientHolder)
            25 ->
                SandboxMcpBridge(
                    container.module.context,
                    container.sandboxClientProvider.get() as SandboxClient,
                    container.serviceTokenHttpClientProvider.get() as ClientHolder,
                )
            26 -> CredentialManager()
            27 -> CredentialStore(container.module.context)
            // Both DAOs come from the AppDatabase provider, which is fetched once for each DAO.
            28 ->
                MessageRepository(
                    (container.appDatabaseProvider.get() as AppDatabase).conversationDao(),
                    (container.appDatabaseProvider.get() as AppDatabase).messageDao(),
                )
            29 -> MemoryManager(container.module.context)
            30 ->
                RNCodeGenerator(
                    container.llmClientProvider.get() as LlmClient,
                    container.llmSettingsRepositoryProvider.get() as LlmSettingsRepository,
                )
            // SubAgentManager is lazy here for the same cycle reason as in AgentManager. Its
            // LlmAgent needs ToolExecutor, which needs AgentManager, which in turn needs this
            // repository.
            31 ->
                LlmSettingsRepository(
                    container.settingsDataStoreProvider.get() as SettingsDataStore,
                    container.promptManagerProvider.get() as PromptManager,
                    container.mcpManagerProvider.get() as McpManager,
                    container.personalMcpManagerProvider.get() as PersonalMcpManager,
                    container.profileManagerProvider.get() as ProfileManager,
                    DoubleCheck.lazy(container.subAgentManagerProvider as Provider<SubAgentManager>),
                )
            32 -> ProfileManager(container.module.context)
            // SubAgentManager needs LlmAgent and the ToolRegistry. Fetching it eagerly from either
            // branch that depends on it would re-enter those branches.
            33 ->
                SubAgentManager(
                    container.module.context,
                    container.llmAgentProvider.get() as LlmAgent,
                    container.toolRegistryProvider.get() as ToolRegistry,
                )
            34 ->
                LlmAgent(
                    container.llmClientProvider.get() as LlmClient,
                    container.toolExecutorProvider.get() as ToolExecutor,
                    container.toolRegistryProvider.get() as ToolRegistry,
                )
            // Builds the ToolExecutor and then completes the two tools that could not receive
            // their collaborators during registry construction. The registry is fetched first, so
            // both tools already exist when this runs. Because the lookup uses as?, a missing or
            // differently typed tool is skipped without error.
            35 -> {
                val toolRegistry = container.toolRegistryProvider.get() as ToolRegistry
                val agentManager = container.agentManagerProvider.get() as AgentManager
                val settingsDataStore = container.settingsDataStoreProvider.get() as SettingsDataStore
                val toolHeatPolicy = container.toolHeatPolicyProvider.get() as ToolHeatPolicy
                val toolExecutor = ToolExecutor(toolRegistry, settingsDataStore, toolHeatPolicy)
                // call_tool 工具延迟注入 ToolExecutor
                (toolRegistry.getTool("call_tool") as? CallToolTool)?.toolExecutor = toolExecutor
                // send_message 工具延迟注入 AgentManager
                (toolRegistry.getTool("send_message") as? SendMessageTool)?.agentManager = agentManager
                toolExecutor
            }
            // The heat policy reads and stores its data through ToolHeatStore from id 37.
            36 -> ToolHeatPolicy(container.toolHeatStoreProvider.get() as ToolHeatStore)
            37 -> ToolHeatStore(container.module.context)
            // Contexts.getApplication turns the module context into the Application object that
            // RNBundleManager needs; RNAppRepository and ReactInstanceHolder are built the same
            // way.
            38 -> RNBundleManager(Contexts.getApplication(container.module.context))
            39 -> RNAppRepository(Contexts.getApplication(container.module.context))
            40 ->
                DialPhoneTool(
                    container.module.context,
                    container.callSettingsProvider.get() as CallSettings,
                    container.callRecordManagerProvider.get() as CallRecordManager,
                )
            41 ->
                CallRecordManager(
                    (container.callDatabaseProvider.get() as CallDatabase).callRecordDao(),
                )
            // A separate Room database file with no migrations added, unlike the main database
            // built in the id 2 branch.
            42 ->
                Room
                    .databaseBuilder(container.module.context, CallDatabase::class.java, "call_database")
                    .build()
            43 -> HangupPhoneTool(container.module.context)
            44 -> UniversalMessageBus()
            45 -> PermissionManager(container.module.context)
            // The runner receives all seven collaborators eagerly. AgentManager reaches it only
            // through DoubleCheck.lazy, which keeps the two from constructing each other.
            46 ->
                ConversationRunner(
                    container.llmAgentProvider.get() as LlmAgent,
                    container.toolRegistryProvider.get() as ToolRegistry,
                    container.permissionManagerProvider.get() as PermissionManager,
                    container.conversationManagerProvider.get() as ConversationManager,
                    container.messageRepositoryProvider.get() as MessageRepository,
                    container.llmSettingsRepositoryProvider.get() as LlmSettingsRepository,
                    container.conversationFlowsProvider.get() as ConversationFlows,
                )
            47 ->
                ConversationManager(
                    container.messageRepositoryProvider.get() as MessageRepository,
                    container.llmSettingsRepositoryProvider.get() as LlmSettingsRepository,
                )
            48 -> ConversationFlows()
            // The filter is given a set with just the one keyword whitelist from id 50.
            49 ->
                SmsWhitelistFilter(
                    container.module.context,
                    setOf(container.smsKeywordWhitelistProvider.get() as SmsKeywordWhitelist),
                )
            // Returns the whitelist at once with empty categories. The stored SMS categories are
            // loaded on Dispatchers.IO and assigned later, so early reads see an empty list.
            50 -> {
                val settingsDataStore = container.settingsDataStoreProvider.get() as SettingsDataStore
                val whitelist = SmsKeywordWhitelist()
                whitelist.categories = emptyList()
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    whitelist.categories = settingsDataStore.getSmsCategories()
                }
                whitelist
            }
            51 ->
                SettingsState(
                    container.module.context,
                    container.accessClientProvider.get() as AccessClient,
                    container.accountRepositoryProvider.get() as AccountRepository,
                )
            // Only the newly created AccessClient is returned from this branch.
            52 -> {
                container.accessHttpClientProvider.get() as ClientHolder
                val accessClient = AccessClient()
                Json(builderAction = JsonSettings.DEFAULT)
                accessClient
            }
            // Same token client factory as ids 6 and 9, with a different CloudProvider constant
            // and NoOpClientConfig.
            53 ->
                TokenHttpClients.createClient(
                    CloudProvider.MIUI_VIP,
                    container.accountRepositoryProvider.get() as AccountRepository,
                    NoOpClientConfig,
                )
            54 -> ReactInstanceHolder(Contexts.getApplication(container.module.context))
            55 ->
                OtaManager(
                    container.module.context,
                    container.versionCheckerProvider.get() as VersionChecker,
                    container.preferenceKeysProvider.get() as PreferenceKeys,
                )
            // VersionChecker uses only the HTTP client inside the service-token holder, not the
            // holder itself.
            56 ->
                VersionChecker(
                    (container.serviceTokenHttpClientProvider.get() as ClientHolder).httpClient,
                )
            57 -> PreferenceKeys(container.module.context)
            // Fetches all fifteen collaborators eagerly, including SubAgentManager. This works
            // because SubAgentManager's own chain reaches AgentManager and LlmSettingsRepository,
            // and both of those hold it lazily.
            58 ->
                ChatAgentService(
                    container.module.context,
                    container.llmAgentProvider.get() as LlmAgent,
                    container.toolRegistryProvider.get() as ToolRegistry,
                    container.permissionManagerProvider.get() as PermissionManager,
                    container.messageRepositoryProvider.get() as MessageRepository,
                    container.conversationManagerProvider.get() as ConversationManager,
                    container.conversationRunnerProvider.get() as ConversationRunner,
                    container.promptManagerProvider.get() as PromptManager,
                    container.llmSettingsRepositoryProvider.get() as LlmSettingsRepository,
                    container.subAgentManagerProvider.get() as SubAgentManager,
                    container.timerRepositoryProvider.get() as TimerDao,
                    container.timerSchedulerProvider.get() as TimerScheduler,
                    container.conversationFlowsProvider.get() as ConversationFlows,
                    container.agentManagerProvider.get() as AgentManager,
                    container.toolHeatPolicyProvider.get() as ToolHeatPolicy,
                )
            59 -> IslandNotifier(container.module.context)
            // Speech recognition shares the VolcTokenProvider with the TTS engine built in the id
            // 10 branch.
            60 ->
                AsrEngineProvider(
                    container.module.context,
                    container.volcTokenProviderProvider.get() as VolcTokenProvider,
                )

            else -> throw AssertionError(id)
        }
}
