/*
 * Provides small stateless composables for the settings screens, each emitting a single Text or
 * back-arrow Icon. Most text comes from string resources through stringResource, so it follows the
 * resource configuration, while the MCP, SubAgent, name and save-config labels, paths and samples
 * use fixed literals. The two example-JSON composables render multi-line sample configuration in a
 * 13sp monospace font, and two labels take their colour from AppColorPalettes.current. None hold
 * state or need a call order; callers place them inside their own layouts.
 */
package com.lorlarix.osbot.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorlarix.osbot.R

@Composable
fun apiKeyLabel() {
    Text(stringResource(R.string.llm_api_key_label))
}

@Composable
fun modelNameLabel() {
    Text(stringResource(R.string.llm_model_name))
}

@Composable
fun modelHint() {
    Text(stringResource(R.string.llm_model_hint))
}

@Composable
fun temperatureLabel() {
    Text(stringResource(R.string.llm_temperature_label))
}

@Composable
fun mcpServerTitle() {
    Text("MCP 服务器")
}

@Composable
fun mcpBackButton() {
    // The content description is a fixed literal, whereas promptBackButton and toolsBackButton
    // read R.string.navigate_back.
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

@Composable
fun mcpServersPath() {
    // Only displays this relative path as text; nothing here reads or checks the file.
    Text("mcp/mcp_servers.json")
}

@Composable
fun mcpExampleJson() {
    // The \n escapes and escaped quotes make Text render an indented multi-line JSON sample, and
    // the monospace font keeps the two-space indentation aligned.
    Text(
        "{\n  \"servers\": [\n    {\n      \"name\": \"my-server\",\n      \"url\": \"http://host:port/sse\",\n      \"enabled\": true\n    }\n  ]\n}",
        fontSize = 13.sp,
        fontFamily = FontFamily.Monospace
    )
}

@Composable
fun subAgentTitle() {
    Text("SubAgent 配置")
}

@Composable
fun subAgentBackButton() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

@Composable
fun subAgentsConfigPath() {
    Text("agents/sub_agents_config.json")
}

@Composable
fun subAgentsExampleJson() {
    // Same layout as the MCP sample, with osagent_disabled_tools shown as a JSON null beside the
    // agents array.
    Text(
        "{\n  \"agents\": [\n    {\n      \"name\": \"my_agent\",\n      \"description\": \"描述此 agent 的能力\",\n      \"enabled\": true,\n      \"prompt_txt\": \"你是一个助手。\",\n      \"tools\": [\"web_search\"],\n      \"max_iterations\": 10\n    }\n  ],\n  \"osagent_disabled_tools\": null\n}",
        fontSize = 13.sp,
        fontFamily = FontFamily.Monospace
    )
}

@Composable
fun promptEditorTitle() {
    Text(stringResource(R.string.prompt_editor_title))
}

@Composable
fun promptBackButton() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.navigate_back))
}

@Composable
fun promptEditorLabel() {
    Text(stringResource(R.string.prompt_editor_label))
}

@Composable
fun promptEditorHint() {
    Text(stringResource(R.string.prompt_editor_hint))
}

@Composable
fun toolsTitle() {
    Text(stringResource(R.string.tools_title))
}

@Composable
fun toolsBackButton() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.navigate_back))
}

@Composable
fun toolsResetDialogTitle() {
    Text(stringResource(R.string.tools_reset_dialog_title))
}

@Composable
fun toolsResetDialogMessage() {
    Text(stringResource(R.string.tools_reset_dialog_message))
}

@Composable
fun voiceFeatureCustomHint() {
    // Because the number is reapplied as sp, a 14dp dimension would become 14sp text that scales
    // with the user's font size setting.
    Text(
        stringResource(R.string.voice_feature_custom_hint),
        color = AppColorPalettes.current.textSecondary,
        // Text size taken from the dimension resource, interpreted as sp
        fontSize = dimensionResource(R.dimen.text_body2).value.sp
    )
}

@Composable
fun createAppTitle() {
    // fillMaxWidth together with TextAlign.Center centres the label across the full row, and the
    // 12dp vertical padding adds height above and below it.
    Text(
        stringResource(R.string.rn_apps_create),
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        color = AppColorPalettes.current.accent,
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center
    )
}

@Composable
fun deleteAppTitle() {
    Text(stringResource(R.string.rn_apps_delete_title))
}

@Composable
fun nameLabel() {
    // Uses literal text rather than a string resource, so it does not change with the resource
    // locale.
    Text("名称")
}

@Composable
fun saveConfigFileTitle() {
    Text("保存配置文件")
}
@Composable
fun configFileNameLabel() {
    Text("输入配置文件名称")
}
