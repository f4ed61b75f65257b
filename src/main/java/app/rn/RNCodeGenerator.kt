/*
 * Produces a React Native component as plain JavaScript by asking the LLM twice: a generation
 * prompt, then a review prompt that either replies PASS or returns replacement code. Both calls go
 * through collectResponse, which concatenates the streamed text deltas. Both also use one config,
 * read once from the settings repository, with the token limit raised. Code fences are stripped
 * from every reply that carries code.
 */
package app.rn

import android.util.Log
import app.openai.LlmClient
import app.agent2.LlmSettingsRepository
import com.lorlarix.osbot.agent.model.Message
import com.lorlarix.osbot.agent.model.MessageRole
import java.util.UUID
import kotlinx.coroutines.flow.first
import llm.client.LlmConfig
import llm.client.TextDeltaEvent

/**
 * Generates React Native code via LLM call and runs a review pass
 * to check it for the Hermes engine.
 */
class RNCodeGenerator(
    private val llmClient: LlmClient,
    private val settingsRepository: LlmSettingsRepository,
) {

    /**
     * Generate RN component code from user request, with automatic review+fix.
     */
    suspend fun generateWithReview(userRequest: String): String {
        // Settings are loaded once and shared by generation and review, so both calls use the same
        // model and config.
        val config = loadSettings()

        // Round 0: initial generation
        val initialCode = generateComponent(userRequest, config)
        Log.d(TAG, "Initial code: ${initialCode.length} chars, ${initialCode.count { it == '\n' }} lines")

        // Review rounds while the round counter stays below 2
        var code = initialCode
        // The range 1 until 2 holds only round 1, so at most one review runs; if it returns fixed
        // code, that code is returned without a further review.
        for (round in 1 until 2) {
            val reviewResult = reviewComponent(code, userRequest, config)
            Log.d(TAG, "Review round $round: passed=${reviewResult.first}")
            // A passing review keeps the current code; otherwise the review output replaces it.
            if (reviewResult.first) {
                break
            }
            code = reviewResult.second
            Log.d(TAG, "Fixed code: ${code.length} chars")
        }

        return code
    }

    private suspend fun generateComponent(userRequest: String, config: LlmConfig): String {
        // The prompt is a raw string, so $userRequest is interpolated while ${'$'} yields a
        // literal dollar sign, letting the text show ${} without Kotlin treating it as a template.
        val messages = listOf(
            Message(
                id = UUID.randomUUID().toString(),
                role = MessageRole.USER,
                content = """
You are a React Native code generator. Generate a complete, self-contained React Native component.

User request: $userRequest

BEFORE writing code, internally plan:
- What components/sections are needed
- What state (useState) and effects (useEffect) are required
- What helper functions to extract for complex logic
Then output the final code directly.

RULES:
1. Use React.createElement() — NO JSX (<View>, <Text> etc.)
2. Use require() — NO ES6 import/export
3. End with module.exports = YourComponent
4. Only depend on 'react' and 'react-native'
5. Use functional components with hooks (useState, useEffect, etc.)
6. Include StyleSheet for styling, make it visually appealing
7. Use string concatenation ('a' + b + 'c') — NO template literals (backtick strings with ${'$'}{x})
8. Use var instead of const/let
9. Use function() {} instead of arrow functions () => {}
10. Use var a = arr[0] instead of destructuring [a, b] = arr

Output ONLY the raw JavaScript code. No markdown, no explanations, no code fences.

Example pattern:
var React = require('react');
var RN = require('react-native');
var View = RN.View;
var Text = RN.Text;
var StyleSheet = RN.StyleSheet;
// ... component code ...
module.exports = MyComponent;

FORBIDDEN (will crash):
- JSX: <View>, <Text>
- import/export
- Template literals (backtick ${'$'}{})
- const/let (use var)
- Arrow functions (use function(){})
- Destructuring ([a,b] = x)
        """.trimIndent(),
            ),
        )

        // copy keeps every other field of the loaded config and only overrides maxTokens to 8192
        // for this call.
        val raw = collectResponse(messages, config.copy(maxTokens = 8192))
        // Fences are removed in case the model wraps its answer in markdown despite the
        // instruction to output raw code.
        return stripCodeFences(raw)
    }

    /**
     * Review code for Hermes compatibility.
     * Returns (passed, fixedCode). If passed=true, fixedCode == original code.
     */
    private suspend fun reviewComponent(code: String, userRequest: String, config: LlmConfig): Pair<Boolean, String> {
        // The current code is embedded inside a javascript fence so the model sees it as one
        // block; the parser below expects either PASS or bare code in reply.
        val messages = listOf(
            Message(
                id = UUID.randomUUID().toString(),
                role = MessageRole.USER,
                content = """
Review and fix this React Native code for the Hermes engine. The code runs WITHOUT any transpiler (no Babel/Metro), directly in Hermes.

Original request: $userRequest

```javascript
$code
```

Check for these CRITICAL issues:
1. SYNTAX: Any JSX (<View>), template literals (`${'$'}{}`), arrow functions (=>), const/let, destructuring, import/export?
2. COMPLETENESS: Does it end with module.exports = Component? Are all braces/brackets balanced?
3. LOGIC: Will the component render correctly? Any obvious runtime errors?
4. REQUIRE: Only uses require('react') and require('react-native')? No other dependencies?

If ALL checks pass, respond with exactly: PASS

If any issue found, output the COMPLETE fixed code directly. No explanations, no markdown fences, just the corrected JavaScript code.
        """.trimIndent(),
            ),
        )

        val result = collectResponse(messages, config.copy(maxTokens = 8192)).trim()

        // A reply counts as passing when it is exactly PASS or starts with PASS followed by a
        // newline or space, e.g. "PASS all checks"; anything else is taken as the full replacement
        // code.
        return if (result == "PASS" || result.startsWith("PASS\n") || result.startsWith("PASS ")) {
            Pair(true, code)
        } else {
            // Review returned fixed code — strip any fences
            Pair(false, stripCodeFences(result))
        }
    }

    /**
     * Only TextDeltaEvent chunks are appended, in arrival order, and other event types are
     * dropped; the call suspends until the flow completes, then trims the joined text. An empty
     * list is passed as the second argument.
     */
    private suspend fun collectResponse(messages: List<Message>, config: LlmConfig): String {
        val sb = StringBuilder()
        llmClient.streamChat(messages, emptyList(), config)
            .collect { chunk ->
                if (chunk is TextDeltaEvent) sb.append(chunk.text)
            }
        return sb.toString().trim()
    }

    private suspend fun loadSettings(): LlmConfig {
        // Takes the first emitted selected model id, then the first config emitted for that id;
        // each first() suspends until a value arrives.
        return settingsRepository.observeConfig(settingsRepository.selectedModelId.first()).first()
    }

    companion object {
        private const val TAG = "RNCodeGenerator"

        /**
         * Removes one leading fence with its optional language tag and one trailing fence, e.g.
         * "```javascript\nvar a;\n```" becomes "var a;". Text without fences comes back only
         * trimmed.
         */
        private fun stripCodeFences(text: String): String {
            var result = text.trim()
            result = result.replaceFirst(Regex("^```\\w*\\s*\\n?"), "")
            result = result.replaceFirst(Regex("\\n?```\\s*$"), "")
            return result.trim()
        }
    }
}
